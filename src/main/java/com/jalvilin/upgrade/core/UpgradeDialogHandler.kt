/*
 * Shows at most one upgrade dialog at a time: show checks the previous dialog and the factory's
 * skip flag, asks the UpgradeRequest for version info, then shows the force or optional dialog
 * chosen by info.force.
 */
package com.jalvilin.upgrade.core

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

class UpgradeDialogHandler(
    private val request: UpgradeRequest,
    private val uiFactory: DialogFactory,
) {
    /**
     * Held weakly so this handler does not keep a dismissed dialog, or its activity, from being
     * collected.
     */
    private var dialogRef: WeakReference<Dialog>? = null

    fun show(activity: Activity) {
        val dialog = dialogRef?.get()
        // 如果当前已经显示,则跳过
        if (dialog != null && dialog.isShowing) {
            return
        }
        if (uiFactory.shouldSkip()) {
            return
        }
        request.requestUpgrade(object : UpgradeRequest.Callback {
            override fun onResult(info: UpgradeRequest.VersionInfo?) {
                // 如果未查到升级信息,或页面已结束,则跳过
                if (info == null || activity.isFinishing) {
                    return
                }
                // Checked again because the request is asynchronous and an overlapping show call
                // may have displayed a dialog meanwhile.
                val dialog = dialogRef?.get()
                // 如果当前已经显示,则跳过
                if (dialog != null && dialog.isShowing) {
                    return
                }
                val notifier = UpgradeNotifier(info)
                val newDialog = if (info.force) {
                    uiFactory.createForceDialog(activity, info, notifier)
                } else {
                    uiFactory.createOptionalDialog(activity, info, notifier)
                }
                dialogRef = WeakReference(newDialog)
                if (newDialog != null && !newDialog.isShowing) {
                    newDialog.show()
                }
            }
        })
    }
}
