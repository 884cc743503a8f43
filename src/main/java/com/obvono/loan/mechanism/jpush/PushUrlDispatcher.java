/*
 * Buffers a push-notification URL until the app calls markReady, then posts a task that hands the
 * URL to FlutterBridge.notifyPushMessageOpen. Readiness never resets, so once it is set, later
 * dispatchUrl calls post at once.
 */
package com.obvono.loan.mechanism.jpush;

import com.obvono.loan.bridge.FlutterBridge;
import com.obvono.loan.tools.HandlerUtils;

/**
 * 推送地址分发器
 */
public class PushUrlDispatcher {

    private static PushUrlDispatcher instance;
    private boolean ready = false;
    Runnable pendingTask = null;

    public static PushUrlDispatcher getInstance() {
        if (instance == null) {
            instance = new PushUrlDispatcher();
        }
        return instance;
    }

    public void markReady() {
        this.ready = true;
        if (null != pendingTask) {
            HandlerUtils.post(pendingTask);
            pendingTask = null;
        }
    }

    public void dispatchUrl(final String url) {
        // Replaces any task still waiting, so before readiness only the most recent URL is
        // delivered.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                FlutterBridge.getInstance().notifyPushMessageOpen(url);
            }
        };
        if (ready) {
            HandlerUtils.post(pendingTask);
            pendingTask = null;
        }
    }

}
