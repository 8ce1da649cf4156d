// Stand-in for the MoPub ads SDK, which no registry here serves: initialising finishes at once.
package com.mopub.common;

import android.content.Context;

public final class MoPub {
    private MoPub() {}

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        if (listener != null) listener.onInitializationFinished();
    }
}
