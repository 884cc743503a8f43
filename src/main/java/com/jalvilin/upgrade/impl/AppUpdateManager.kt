/*
 * A shared singleton slot through which a callback reaches the downloader; UpgradeManager.init
 * fills listener with itself.
 */
package com.jalvilin.upgrade.impl

import com.jalvilin.upgrade.UpgradeCallback

/**
 * Hands the progress callback that a dialog passes to its notifier on to the downloader, which
 * listens here once it exists.
 */
class AppUpdateManager private constructor() {

    /**
     * Null until UpgradeManager.init sets it.
     */
    var listener: OnUpgradeListener? = null

    interface OnUpgradeListener {
        fun onUpgradeResult(callback: UpgradeCallback)
    }

    companion object {
        private val instance = AppUpdateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
