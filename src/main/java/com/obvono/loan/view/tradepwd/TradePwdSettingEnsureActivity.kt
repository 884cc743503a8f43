/*
 * Confirms the trade password with a second entry and submits it through TradePwdSubmitViewModel.
 * EnsureLauncher passes verifyToken, firstTradePwd, bizFrom and oldTradePwd as extras, and the
 * next button reads them again on each tap to choose between reset, modify and set. The button is
 * enabled once the password view reports a complete entry. This page doesn't compare the two
 * entries itself; it hands both to the view model together with itself. Cancelling by the toolbar
 * or the back key shows a confirm dialog that ends the whole flow.
 */
package com.obvono.loan.view.tradepwd

import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.obvono.loan.R
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.DeviceInfo
import com.obvono.loan.view.tradepwd.viewmodel.TradePwdSubmitViewModel
import com.obvono.loan.widget.dialog.WarnDialog
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.password.PasswordInputView
import com.obvono.ui.toolbar.ZATitleBarView
import org.greenrobot.eventbus.EventBus

class TradePwdSettingEnsureActivity : BaseToolBarActivity() {

    companion object EnsureLauncher{
        /**
         * Every parameter is nullable, and each one is put as an extra even when it is null, so
         * the page that calls this can pass on whatever it received.
         */
        fun start(activity: BaseActivity,verifyToken: String?,oldTradePwd : String?,bizFrom : String?,firstTradePwd : String?) {
            val intent = Intent(activity, TradePwdSettingEnsureActivity::class.java)
            intent.putExtra("verifyToken",verifyToken)
            intent.putExtra("firstTradePwd",firstTradePwd)
            intent.putExtra("bizFrom",bizFrom)
            intent.putExtra("oldTradePwd",oldTradePwd)
            activity.launchIntent(intent)
        }
    }


    override fun getContentLayoutId(): Int {
        return R.layout.trade_pwd_setting_ensure_layout
    }

    override fun getToolBarTitle(): String {
        return "确认交易密码"
    }

    override fun getLeftButtonText(): String {
        return "取消"
    }

    override fun initContent() {
        // ViewModelProviders.of(this) ties the view model to this activity, so the same instance
        // is returned across configuration changes for as long as the activity lives.
        val viewModel = ViewModelProviders.of(this).get(TradePwdSubmitViewModel::class.java)


        getToolBar()?.setListener(object : ZATitleBarView.OnTitleClickListener {
            override fun onPositionClick(position: ZATitleBarView.Position) {

            }

            // Returning true consumes the left click, so the page closes only if the user confirms
            // in the dialog.
            override fun interceptLeftClick(): Boolean {
                AnalyticsTracker.trackClick(
                    "确认交易密码",
                    "【确认交易密码】取消按钮",
                    ""
                )
                showCancelDialog()
                return true
            }
        })

        findViewById<PasswordInputView>(R.id.edit_pwd).setEditCompleteListener(object : PasswordInputView.OnEditCompleteListener {
            override fun onEditComplete(s: String?) {
                // This only enables the button; nothing here disables it again or checks the
                // length of the entry.
                findViewById<TextView>(R.id.btn_next).isEnabled = true
            }

        })



        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            AnalyticsTracker.trackClick(
                "确认交易密码",
                "【确认交易密码】完成按钮",
                ""
            )
            // The extras are read on every tap rather than stored. For example, a flow opened by
            // startUpdate carries "updatetTradePwd" and an old password but no token, so
            // modifyPassword gets the old password and the token stays null and unused.
            var bizFrom = intent.getStringExtra("bizFrom")
            var firstTradePwd = intent.getStringExtra("firstTradePwd")
            var oldTradePwd = intent.getStringExtra("oldTradePwd")
            var verifyToken = intent.getStringExtra("verifyToken")
            // Reset for a forgotten password, modify for an update, otherwise first-time setup
            when (bizFrom) {
                "forgetTradePwd" -> viewModel.resetPassword(this@TradePwdSettingEnsureActivity,
                    verifyToken, firstTradePwd, findViewById<PasswordInputView>(R.id.edit_pwd).text.toString())
                "updatetTradePwd" -> viewModel.modifyPassword(this@TradePwdSettingEnsureActivity,
                    firstTradePwd, oldTradePwd, findViewById<PasswordInputView>(R.id.edit_pwd).text.toString())
                else -> viewModel.setPassword(this@TradePwdSettingEnsureActivity, verifyToken,
                    firstTradePwd, findViewById<PasswordInputView>(R.id.edit_pwd).text.toString())
            }

        }

        // Opens the keyboard on the confirmation field as soon as the page is ready.
        DeviceInfo.showKeyboard(findViewById(R.id.edit_pwd))
    }

    /**
     * Clears the second entry so the user can type it again.
     */
    fun resetInput() {
        findViewById<PasswordInputView>(R.id.edit_pwd).clear()
    }

    fun showCancelDialog(){
        WarnDialog(this).setDescription("确认放弃设置支付密码吗？")
            .setLeftButton("继续设置", ContinueEnsureDialogListener())
            .setRightButton("确认放弃", object :
                WarnDialog.WarnListener {
                override fun onAction(dialog: WarnDialog) {
                    // This page does not register with EventBus, so it closes itself with
                    // closeActivity. The event closes the setting page and the OTP page.
                    EventBus.getDefault().post(EventMessage("event_trade_pwd_opera_action"))
                    closeActivity()
                }
            }).show()
    }

    /**
     * The "continue" button only closes the dialog, so the partly typed confirmation stays in
     * place.
     */
    class ContinueEnsureDialogListener : WarnDialog.WarnListener{
        override fun onAction(dialog: WarnDialog) {
            dialog.dismiss()
        }
    }

    /**
     * The back key gets the same confirm dialog as the toolbar's cancel button, and other keys
     * keep the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                showCancelDialog()
                return true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
