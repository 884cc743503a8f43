/*
 * Wraps one Handler on the main looper, created when the class loads. Any thread can post to it,
 * delay work, or cancel work; removeCallbacks cancels only posts of the same Runnable instance.
 */
package com.obvono.loan.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class HandlerUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
