/*
 * Holds the app's one dialog handler and hooks it into the activity lifecycle. start builds the
 * handler from the request and factory, gives UpgradeManager the application, and registers a
 * tracker that gets both the handler and the config. check forwards an immediate check to that
 * same handler.
 */
package com.jalvilin.upgrade

import android.app.Activity
import android.app.Application
import com.jalvilin.upgrade.core.DialogFactory
import com.jalvilin.upgrade.core.UpgradeDialogHandler
import com.jalvilin.upgrade.core.UpgradeRequest
import com.jalvilin.upgrade.impl.UpgradeActivityTracker

/**
 * Entry of the upgrade library. After start, each return of the app to the foreground (not its
 * first start) checks the version and shows the factory's dialog, as the config allows.
 */
class UpgradeClient private constructor() {

    private var handler: UpgradeDialogHandler? = null

    fun start(app: Application, request: UpgradeRequest, factory: DialogFactory, config: UpgradeConfig?) {
        val dialogHandler = UpgradeDialogHandler(request, factory)
        // Kept so that check, reached through UpgradeManager.checkUpgrade, uses this handler.
        // Calling start again replaces it and registers one more tracker.
        handler = dialogHandler
        UpgradeManager.getInstance().init(app)
        app.registerActivityLifecycleCallbacks(UpgradeActivityTracker(dialogHandler, config))
    }

    /**
     * Checks at once; nothing happens before start.
     */
    internal fun check(activity: Activity) {
        handler?.show(activity)
    }

    companion object {
        /**
         * Created eagerly, so every caller shares this one instance.
         */
        private val instance = UpgradeClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
