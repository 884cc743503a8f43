/*
 * Reports when the app moves between foreground and background by counting activities that have
 * started but not yet stopped, and passes each change to the listener.
 */
package com.za.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/*
 * Activity前后台状态监听
 */
open class ActivityForegroundWatcher(private var listener: ForegroundListener? = null) : Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means no activity is
     * visible.
     */
    private var startedCount = 0
    private var firstStart = true

    fun setListener(listener: ForegroundListener) {
        this.listener = listener
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 calls onForeground;
        // firstStart is true for the first of those calls only.
        if (startedCount++ == 0) {
            listener?.onForeground(activity, firstStart)
            firstStart = false
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The pre-decrement calls onBackground when the last started activity stops.
        if (--startedCount == 0) {
            listener?.onBackground(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    interface ForegroundListener {
        fun onForeground(activity: Activity, firstStart: Boolean)
        fun onBackground(activity: Activity)
    }
}
