// Stand-in for the InMobi ads SDK's request status, handed to a listener that is never called here.
package com.inmobi.ads;

public class InMobiAdRequestStatus {}
