// Stand-in for the Facebook Audience Network banner, which no registry here serves: an empty view
// that never loads an ad, and so takes no room.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {}
}
