// Stand-in for the Facebook Audience Network settings: test devices are not recorded.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {}

    public static void addTestDevice(String deviceHash) {}
}
