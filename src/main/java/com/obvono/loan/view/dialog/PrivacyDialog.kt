/*
 * Builds a dialog that cannot be cancelled, whose text holds two tappable links that open web
 * pages. It records the user's agreement as the boolean privacy_state in the application's default
 * SharedPreferences. Once that flag is set, createDialog returns null, and this is how
 * DialogHelper's privacy gate learns to step aside.
 */
package com.obvono.loan.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.za.runtime.RuntimeManager
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig

class PrivacyDialog {

    private class AgreementClickAction(private val context: Context) : Runnable {

        /**
         * A missing URL is passed on as an empty string, and the click is then logged with the
         * dialog's page name.
         */
        override fun run() {
            val url = UrlConfig.getUrl("url_protocol")
            Navigator.openWebPage(context, url ?: "")
            RuntimeManager.analytics.onEventWithPageName("Click_User_Serive_Agreement_Result", "首页隐私政策弹窗")
        }
    }

    private class PrivacyPolicyClickAction(private val context: Context) : Runnable {

        override fun run() {
            val url = UrlConfig.getUrl("url_privacy")
            Navigator.openWebPage(context, url ?: "")
            RuntimeManager.analytics.onEventWithPageName("Click_Privacy_Policy_Result", "首页隐私政策弹窗")
        }
    }

    fun createDialog(context: Context): Dialog? {
        if (isPrivacyAccepted()) {
            return null
        }
        return buildDialog(context)
    }

    private fun buildDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.BaseDialog)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val agreeButton = dialog.findViewById<TextView>(R.id.privacy_agree)
        // The flag is written before dismiss because DialogHelper's dismiss listener re-checks it
        // at once through createDialog, and apply updates the in-memory value immediately.
        agreeButton.setOnClickListener {
            acceptPrivacy()
            dialog.dismiss()
        }
        val privacyContent = dialog.findViewById<TextView>(R.id.privacy_content2)
        // A linked map keeps insertion order, so the concatenation and the span offsets below walk
        // the segments in the same order. A repeated key would keep only one copy of that segment.
        val linkData = linkedMapOf<String, Runnable?>()
        linkData.put("如您同意", null)
        linkData.put("《注册服务协议》", AgreementClickAction(context))
        linkData.put( "和", null)
        linkData.put("《隐私政策》", PrivacyPolicyClickAction(context))
        linkData.put("，请点击\"同意\"后使用我们的产品和服务，我们依法全力保护您的个人信息安全。", null)
        val builder = StringBuffer().apply {
            for (item in linkData.entries) {
                append(item.key)
            }
        }
        val spanText = SpannableString(builder.toString())
        var index = 0
        // index is the running start offset. The first segment has length 4, so the agreement link
        // spans [4, 12), the single-character segment ends at 13, and the policy link spans [13,
        // 19). Only entries that hold a Runnable get the click and colour spans.
        for (item in linkData.entries) {
            val temp = index + item.key.length
            if (item.value != null && item.value is Runnable) {
                spanText.setSpan(ClickableLinkSpan(item), index, temp, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spanText.setSpan(ForegroundColorSpan(Color.parseColor("#12C287")), index, temp, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            index = temp
        }
        privacyContent.setText(spanText)
        privacyContent.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the tint on tapped links.
        privacyContent.movementMethod = LinkMovementMethod.getInstance()

        return dialog
    }

    class ClickableLinkSpan(private val entry: MutableMap.MutableEntry<String, Runnable?>) : ClickableSpan() {

        /**
         * The cast holds because buildDialog attaches this span only to entries whose value is a
         * Runnable.
         */
        override fun onClick(v: View) {
            (entry.value as Runnable).run()
        }

        /**
         * Drops the underline; the link colour comes from the separate ForegroundColorSpan.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun isPrivacyAccepted(): Boolean {
        // With no application object the flag cannot be read, so the privacy terms count as not
        // accepted.
        RuntimeManager.application?.let {
            val shared = PreferenceManager.getDefaultSharedPreferences(it)
            return shared.getBoolean("privacy_state", false)
        }
        return false
    }

    private fun acceptPrivacy() {
        RuntimeManager.application?.let {
            val shared = PreferenceManager.getDefaultSharedPreferences(it)
            shared.edit().putBoolean("privacy_state", true).apply()
        }
    }
}
