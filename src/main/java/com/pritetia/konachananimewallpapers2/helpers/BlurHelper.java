package com.pritetia.konachananimewallpapers2.helpers;

import android.graphics.Bitmap;

import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.Services.HelperKt;

/**
 * The blur of the first generation, with the running MainActivity as its Context.
 */
public class BlurHelper {
    public static Bitmap BlurBitmap(Bitmap image) {
        return HelperKt.blur(MainActivity.Activity, image);
    }
}
