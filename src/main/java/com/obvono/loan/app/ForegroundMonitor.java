/*
 * Turns activity resume and pause events into a debounced foreground or background state. Each
 * event cancels any pending notification and, if the state differs from the last delivered one,
 * posts a StateNotifier to the main thread 500 ms later; the notifier records the state and calls
 * the listener. A pause followed within 500 ms by the next activity's resume therefore cancels the
 * background notice, and no change is reported.
 */
package com.obvono.loan.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用前后台状态监听、调用回调
 */

public class ForegroundMonitor implements ActivityLifecycleListener {
    private static ForegroundMonitor instance;

    private Handler handler;
    private StateNotifier notifier;
    private String currentState;
    private ForegroundListener listener;

    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    public ForegroundMonitor() {
        this.handler = new Handler(Looper.getMainLooper());
        this.notifier = new StateNotifier();
        this.currentState = "background";
    }

    public void register() {
        // Passes the static instance, not this, so a separately constructed monitor would register
        // whatever getInstance last created, or null if it was never called.
        BaseApplication.getInstance().addLifecycleCallback(instance);
    }

    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    private void dispatchState(String state) {
        handler.removeCallbacks(notifier);
        if (currentState.equals(state)) {
            return;
        }
        notifier.setState(state);
        handler.postDelayed(notifier, 500);
    }

    @Override
    public void onActivityCreated(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatchState("foreground");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchState("background");
    }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    class StateNotifier implements Runnable {
        private String state;
        public void setState(String state) {
            this.state = state;
        }
        public void run() {
            currentState = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    public interface ForegroundListener {
        void onStateChanged(String state);
    }
}
