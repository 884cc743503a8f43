/*
 * Holds the screen's activity only until onDestory, which drops the reference so the finished
 * screen can be collected.
 */
package com.minofen.liveness.util;

import android.app.Activity;

/**
 * Dialog helper of the liveness screen; it lets go of the screen when the screen is destroyed.
 */
public class DialogUtil {

    private Activity activity;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void onDestory() {
        activity = null;
    }
}
