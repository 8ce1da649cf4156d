// Stand-in for the InMobi ads SDK, which no registry here serves: initialising does nothing.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {}

    public static void init(Context context, String accountId, JSONObject consent) {}
}
