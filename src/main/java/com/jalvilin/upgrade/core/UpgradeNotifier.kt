/*
 * Carries one VersionInfo into the dialogs: reportVersionInfo starts a download with its URL and
 * md5, and notifyResult passes a non-null callback to the AppUpdateManager listener.
 */
package com.jalvilin.upgrade.core

import com.jalvilin.upgrade.UpgradeCallback
import com.jalvilin.upgrade.UpgradeManager
import com.jalvilin.upgrade.impl.AppUpdateManager

class UpgradeNotifier(
    private val versionInfo: UpgradeRequest.VersionInfo?,
) {
    fun notifyResult(callback: UpgradeCallback?) {
        if (callback != null) {
            val manager = AppUpdateManager.getInstance()
            manager.listener?.onUpgradeResult(callback)
        }
    }

    fun reportVersionInfo() {
        val versionInfo = versionInfo ?: return
        UpgradeManager.getInstance().startDownload(versionInfo.downloadUrl, versionInfo.md5)
    }
}
