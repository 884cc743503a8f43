/*
 * Builds the home-page privacy dialog and remembers the user's consent. createPrivacyDialog
 * returns null once the stored flag reads agreed; otherwise it returns a dialog that back presses
 * and outside taps cannot close. The dialog text is joined from an ordered map of fragments, and
 * fragments that carry an action become green, non-underlined links. Only the agree button writes
 * the flag. The other button just dismisses, so the dialog is offered again on the next call.
 */
package com.obvono.loan.view.dialog

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.za.runtime.RuntimeManager
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.PreferencesHelper

/**
 * 隐私协议弹窗帮助类
 *
 * 负责创建和管理首页-隐私协议弹窗的完整逻辑：
 * - 协议内容富文本（高亮 + 跳转链接）
 * - 同意 / 关闭 按钮回调
 * - 协议同意状态持久化
 */
class PrivacyDialogHelper {

    companion object {
        private const val PRIVACY_STATE = "first_agree_duolai_policy"
    }

    /**
     * 创建首页-隐私协议弹窗
     * 已同意则返回 null
     */
    fun createPrivacyDialog(context: Context): Dialog? {
        if (isPrivacyAgreed()) {
            return null
        }
        return buildPrivacyDialog(context)
    }

    private fun buildPrivacyDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.BaseDialog)
        dialog.setContentView(R.layout.dialog_duolai_privacy)
        // With both cancel paths off, the two buttons are the only ways to close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val tvAgree = dialog.findViewById<TextView>(R.id.privacy_agree)
        tvAgree.setOnClickListener {
            markPrivacyAgreed()
            dialog.dismiss()
        }

        val tvLater = dialog.findViewById<TextView>(R.id.privacy_bottom_desc)
        tvLater.setOnClickListener {
            dialog.dismiss()
        }

        val privacyTextView: TextView = dialog.findViewById(R.id.privacy_content2)

        //map中设置了点击跳转的做高亮和点击处理，其余只做文本拼接
        val privacyMap = linkedMapOf<String, Runnable?>()
        privacyMap.put("如您同意", null)
        privacyMap.put("《用户服务协议及信息授权书》", Runnable {
            val url = UrlConfig.getUrl("url_protocol")
            Navigator.openWebPage(context, url ?: "")
            RuntimeManager.analytics.onEventWithPageName("Click_User_Serive_Agreement_Result", "首页隐私政策弹窗")
        })
        privacyMap.put("，请点击“同意”按钮。", null)
        val sb = StringBuffer()
        for ((key) in privacyMap) {
            sb.append(key)
        }
        val ss = SpannableString(sb.toString())
        var from = 0
        for ((key, value) in privacyMap) {
            // Each fragment covers [from, to). The four-character first fragment spans 0 to 4 with
            // no link. The fourteen-character agreement title then spans 4 to 18 and gets both the
            // click span and the color span.
            val to = from + key.length
            if (value != null && value is Runnable) {
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        value.run()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(Color.parseColor("#12C287")), from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            from = to
        }
        privacyTextView.text = ss
        privacyTextView.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod lets the TextView deliver taps to the ClickableSpan, and the
        // transparent highlight color hides the tap background.
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()

        return dialog
    }

    // ── 协议同意状态持久化 ──────────────────────────────────────────────

    /**
     * 查询用户是否已同意隐私协议
     */
    fun isPrivacyAgreed(): Boolean {
        // Without an application object the flag is not read and the result is false, so the
        // dialog is shown.
        val app: Application? = RuntimeManager.application
        if (app != null) {
            val value: String = PreferencesHelper.getString(PRIVACY_STATE)
            return TextUtils.equals(value, "agreed")
        }
        return false
    }

    /**
     * 标记隐私协议已同意
     */
    private fun markPrivacyAgreed() {
        val app: Application? = RuntimeManager.application
        // When the application is null nothing is saved, so the dialog comes back on the next
        // check.
        if (app != null) {
            PreferencesHelper.putString(PRIVACY_STATE, "agreed")
        }
    }
}
