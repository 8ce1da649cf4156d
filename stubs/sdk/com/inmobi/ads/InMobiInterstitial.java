// Stand-in for the InMobi ads SDK's interstitial: no ad is ever loaded, ready or shown.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {}

    public void load() {}

    public boolean isReady() {
        return false;
    }

    public void show() {}
}
