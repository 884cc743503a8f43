/*
 * Contract through which BaseApplication forwards activity create, resume, pause and destroy
 * events to each registered listener.
 */
package com.obvono.loan.app;

import android.app.Activity;

/**
 * 用于监听BaseApplication分发的Activity生命周期回调
 */

public interface ActivityLifecycleListener {

    void onActivityCreated(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityDestroyed(Activity activity);
}
