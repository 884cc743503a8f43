/*
 * Abstract source of upgrade dialogs; a null return from either builder means nothing is shown.
 */
package com.jalvilin.upgrade.core

import android.app.Activity
import android.app.Dialog

abstract class DialogFactory {

    /**
     * 对于不需要升级的版本,不显示任何更新提示弹窗
     * 对于可以选择升级的版本,显示非强制更新提示弹窗
     */
    abstract fun createOptionalDialog(
        activity: Activity,
        info: UpgradeRequest.VersionInfo,
        notifier: UpgradeNotifier,
    ): Dialog?

    /**
     * 对于只能升级并不能取消的版本,显示强制更新提示点弹窗
     */
    abstract fun createForceDialog(
        activity: Activity,
        info: UpgradeRequest.VersionInfo,
        notifier: UpgradeNotifier,
    ): Dialog?

    open fun shouldSkip() = false
}
