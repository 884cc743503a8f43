/*
 * Shows a toast and cancels the previous one, so messages replace each other instead of queueing.
 * If creating or showing throws on the calling thread, the same message is retried by posting it
 * to the main thread.
 */
package com.obvono.loan.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obvono.loan.app.BaseApplication;
import com.obvono.loan.widget.CustomToast;

public class ToastHelper {

    /**
     * The last toast created, kept only so the next call can cancel it.
     */
    private static CustomToast lastToast;

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        try {
            createToast(msg, duration).show();
        } catch (Exception e) {
            // A thread without a Looper cannot create a toast, so the main thread shows it.
            new Handler(Looper.getMainLooper()).post(() -> createToast(msg, duration).show());
        }
    }

    private static Toast createToast(String msg, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = CustomToast.makeText(BaseApplication.getInstance(), msg, duration);
        return lastToast;
    }

}
