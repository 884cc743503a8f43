/*
 * Decides whether to offer the ID-card update dialog and builds it. A dialog is returned only for
 * a logged-in user whose real-name flag is not 1 and whose certIsValid is exactly false. It is
 * also limited to once per calendar day: today's YYYYMMDD string is compared with the last date,
 * taken from memory or from preferences.
 */
package com.obvono.loan.view.dialog

import android.app.Dialog
import android.content.Context
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.obvono.loan.account.AccountInfo
import com.obvono.loan.account.UserManager
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.PreferencesHelper
import com.obvono.loan.widget.dialog.ActionDialog

/**
 * 实名信息异常更新弹窗帮助类
 *
 * 负责创建和管理实名信息异常更新弹窗的完整逻辑：
 * - 每天最多弹一次的频控机制（SharedPreferences 持久化）
 * - 实名认证状态判断
 * - 身份证是否有效校验
 */
class RealNameDialogHelper {



    // 内存缓存当日弹窗日期（用于快速判断）
    private var lastPopupDate: String? = null

    /**
     * 创建实名信息异常更新弹窗
     *
     * 频控规则：当天已弹过则 skip；跨天后重新弹出
     * 弹窗展示条件：
     * - 未完成实名认证（isRealNameAuthDone != 1）
     * - 身份证无效（certIsValid == false）
     * - 当天尚未弹出过
     */
    fun createRealNameDialog(context: Context): Dialog? {
        val info: AccountInfo? = UserManager.getInstance().currentAccount
        if (info != null) {
            val userInfo = info.userInfo
            val authDone = userInfo?.isRealNameAuthDone
            if (authDone != null && authDone == 1) {
                return null
            }
            // A null userInfo or a null certIsValid does not count as invalid, so no dialog is
            // built.
            val certInvalid = userInfo?.certIsValid == false
            if (certInvalid) {
                val today: String = DateUtils.formatDate(DateUtils.now(), DateFormatType.YYYYMMDD)
                // When the in-memory date is set, it is used without reading preferences. It lives
                // only as long as this helper instance.
                val lastDate = lastPopupDate ?: loadLastPopupDate()
                if (lastDate != null && today == lastDate) {
                    return null
                }
                // The date is recorded when the dialog is created, not when it is shown. A dialog
                // the caller never shows still uses up the day.
                lastPopupDate = today
                saveLastPopupDate(today)

                val dialog = ActionDialog(context)
                dialog.setCancelVisible(false)
                dialog.setCloseVisible(true)
                dialog.setTitle("身份证信息更新")
                dialog.setDesc("身份证已过有效期，请重新上传")
                dialog.setConfirm("立即更新", object : ActionDialog.ActionListener {
                    override fun onAction(dialog: ActionDialog) {
                        val url = UrlConfig.getUrl("url_update_ocr")
                        Navigator.openWebPage(context, url ?: "")
                        dialog.dismiss()
                    }
                })
                return dialog
            }
        }
        return null
    }

    private fun loadLastPopupDate(): String? {
        return PreferencesHelper.getString("key_real_name_popup_date")
    }

    private fun saveLastPopupDate(date: String) {
        PreferencesHelper.putString("key_real_name_popup_date", date)
    }
}
