/*
 * Singleton that turns URLs into navigation. In the native environment openNativeUrl opens a
 * native home schema carrying the URL and finishes an Activity caller. Otherwise it passes the URL
 * to scheduleAction, which opens it through FlutterBridge. Actions are posted through HandlerUtils
 * right away once markReady has been called, and are held until then.
 */
package com.obvono.loan.mechanism;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvono.loan.bridge.FlutterBridge;
import com.obvono.loan.router.EnvConfig;
import com.obvono.loan.router.Navigator;
import com.obvono.loan.tools.HandlerUtils;

/**
 * Holds back a scheduled action until markReady() has been called.
 */
public class JumpManager {

    private static JumpManager instance;

    private boolean ready = false;

    /**
     * Only the latest action is kept; scheduling again before markReady replaces the earlier one.
     */
    Runnable pendingAction = null;

    public static JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    /**
     * ready is never reset, so after this call every scheduleAction posts immediately.
     */
    public void markReady() {
        ready = true;
        if (null != pendingAction) {
            HandlerUtils.post(pendingAction);
            // Clearing the action keeps a later markReady call from posting it a second time.
            pendingAction = null;
        }
    }

    public void scheduleAction(final String action) {

        pendingAction = new Runnable() {
            @Override
            public void run() {
                FlutterBridge.getInstance().openOutUrl(action);
            }
        };

        if (ready) {
            HandlerUtils.post(pendingAction);
            pendingAction = null;
        }

    }

    public void openNativeUrl(Context context,String url) {
        if (EnvConfig.INSTANCE.isNativeEnv()) {
            // Only in the native environment are a null context or an empty URL dropped silently;
            // the other branch schedules any URL.
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Uri.encode escapes the URL so that its own reserved characters stay inside the url
            // parameter; for example "a b&c" becomes "a%20b%26c".
            Navigator.INSTANCE.openSchema(context, "zaloan://nativehome?url=" + Uri.encode(url));
            if(context instanceof Activity){
                ((Activity)context).finish();
            }
        } else {
            scheduleAction(url);
        }
    }
}
