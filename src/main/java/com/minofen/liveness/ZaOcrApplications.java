/*
 * Static holder of the application context. context() returns null until init, which only this
 * package can call, has run.
 */
package com.minofen.liveness;

import android.content.Context;

/**
 * The application context of the SDK, kept when the host starts a detection.
 */
public class ZaOcrApplications {

    private static Context context;

    static void init(Context host) {
        context = host.getApplicationContext();
    }

    public static Context context() {
        return context;
    }
}
