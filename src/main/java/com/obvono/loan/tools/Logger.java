/*
 * Sends messages to the Android log under one fixed tag at four levels, and skips every call while
 * the enabled flag is false.
 */
package com.obvono.loan.tools;

import android.util.Log;

public class Logger {

    /**
     * Public and mutable, so any caller can silence all logging at runtime.
     */
    public static boolean enabled = true;

    public static void debug(String message) {
        if (enabled) {
            Log.d("ZALogger", message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("ZALogger", message);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("ZALogger", message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("ZALogger", message);
        }
    }

}
