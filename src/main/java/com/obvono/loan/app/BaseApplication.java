/*
 * Application base that registers itself for the platform's activity lifecycle callbacks and
 * re-broadcasts the created, resumed, paused and destroyed events to a list of
 * ActivityLifecycleListener objects. onCreate stores the static instance before ForegroundMonitor
 * registers, because that registration looks the instance up through getInstance. The most
 * recently resumed activity is held only weakly, so the reference does not keep the activity from
 * being garbage collected.
 */
package com.obvono.loan.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obvono.loan.tools.DaemonStopper;

import io.flutter.app.FlutterApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseApplication extends FlutterApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate and null before that, so the static getters return null if called earlier.
     */
    private static BaseApplication instance;
    private ArrayList<ActivityLifecycleListener> lifecycleCallbacks;
    private WeakReference<Activity> currentActivity;

    public BaseApplication() {
        lifecycleCallbacks = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ForegroundMonitor.getInstance().register();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, which is before onCreate.
        DaemonStopper.stopFinalizerWatchdog();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void addLifecycleCallback(ActivityLifecycleListener callback) {
        // Duplicates are ignored, so a listener added twice still gets one callback per event.
        if (!lifecycleCallbacks.contains(callback)) {
            lifecycleCallbacks.add(callback);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Listeners are called in the order they were added.
        for (ActivityLifecycleListener callback : lifecycleCallbacks) {
            callback.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (ActivityLifecycleListener callback : lifecycleCallbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener callback : lifecycleCallbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener callback : lifecycleCallbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
