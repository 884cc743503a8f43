/*
 * Caches the display's width and height in pixels in static fields. Both read zero until
 * initialize runs, and they keep the values from that moment even if the screen later rotates.
 */
package com.minofen.liveness.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once by the liveness screen.
 */
public class Screen {

    public static int mWidth;
    public static int mHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }
}
