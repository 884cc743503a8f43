/*
 * Hooks the upgrade dialog into foreground changes: on each foreground event not flagged
 * firstStart, it asks the configured ActivityListener, or allows by default, before calling
 * UpgradeDialogHandler.show.
 */
package com.jalvilin.upgrade.impl

import android.app.Activity
import com.jalvilin.upgrade.UpgradeConfig
import com.jalvilin.upgrade.core.UpgradeDialogHandler
import com.za.common.ActivityForegroundWatcher

class UpgradeActivityTracker(
    private val handler: UpgradeDialogHandler,
    private val config: UpgradeConfig?,
) : ActivityForegroundWatcher() {

    private val foregroundListener = object : ForegroundListener {
        override fun onForeground(activity: Activity, firstStart: Boolean) {
            if (firstStart) {
                return
            }
            val isAllow =
                config?.activityListener?.onActivity(activity) ?: true // 没有配置，则直接展示，有配置，则通过配置的值决定
            if (isAllow)
                handler.show(activity)
        }

        // Going to background does nothing; an open dialog is left as it is.
        override fun onBackground(activity: Activity) {
        }
    }

    init {
        setListener(foregroundListener)
    }
}
