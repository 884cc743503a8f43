/*
 * Takes the first entry of a new trade password and hands it to TradePwdSettingEnsureActivity for
 * confirmation. The launchers cover three cases through extras: setting after OTP with a verify
 * token, updating with the old password and bizFrom "updatetTradePwd", and a forgotten password
 * with bizFrom "forgetTradePwd" plus a token. initContent passes all three extras on unchanged,
 * together with the entered password. Cancelling by the toolbar's left button or the back key
 * opens the same confirm dialog. Giving up posts "event_trade_pwd_opera_action", and this page
 * also listens for that event so that it closes when the flow ends on another page.
 */
package com.obvono.loan.view.tradepwd

import android.content.Intent
import android.view.KeyEvent
import com.obvono.loan.R
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.DeviceInfo
import com.obvono.loan.tools.StringUtils
import com.obvono.loan.widget.dialog.WarnDialog
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.password.PasswordInputView
import com.obvono.ui.toolbar.ZATitleBarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TradePwdSettingActivity : BaseToolBarActivity() {

    companion object SettingLauncher {

        /**
         * No bizFrom is set here, so the confirm page later takes its default branch and calls
         * setPassword with this token.
         */
        fun startSetting(activity: BaseActivity, verifyToken: String) {
            val intent = Intent(activity, TradePwdSettingActivity::class.java)
            intent.putExtra("verifyToken", verifyToken)
            activity.launchIntent(intent)
        }

        fun startUpdate(activity: BaseActivity, oldPwd: String) {
            val intent = Intent(activity, TradePwdSettingActivity::class.java)
            intent.putExtra("bizFrom", "updatetTradePwd")
            intent.putExtra("oldTradePwd", oldPwd)
            activity.launchIntent(intent)
        }

        fun startForget(activity: BaseActivity, verifyToken: String) {
            val intent = Intent(activity, TradePwdSettingActivity::class.java)
            intent.putExtra("bizFrom", "forgetTradePwd")
            intent.putExtra("verifyToken", verifyToken)
            activity.launchIntent(intent)
        }
    }


    override fun getContentLayoutId(): Int {
        return R.layout.trade_pwd_setting_layout
    }

    override fun getToolBarTitle(): String {
        return "设置交易密码"
    }

    override fun getLeftButtonText(): String {
        return "取消"
    }

    override fun initContent() {
        // Any of these may be null, depending on which launcher opened the page; they are read
        // once and forwarded as they are.
        val verifyToken = intent.getStringExtra("verifyToken")
        val oldTradePwd = intent.getStringExtra("oldTradePwd")
        val bizFrom = intent.getStringExtra("bizFrom")
        findViewById<PasswordInputView>(R.id.edit_pwd).setEditCompleteListener(object :
            PasswordInputView.OnEditCompleteListener {
            override fun onEditComplete(s: String?) {
                // Only a password that passes StringUtils.isValidPassword moves on to the confirm
                // page. Otherwise the input shows its error state and the user stays on this page.
                if (StringUtils.isValidPassword(s)) {
                    TradePwdSettingEnsureActivity.EnsureLauncher.start(this@TradePwdSettingActivity,
                        verifyToken, oldTradePwd, bizFrom,s)

                } else {
                    findViewById<PasswordInputView>(R.id.edit_pwd).showError()
                }
            }
        })

        getToolBar()?.setListener(object : ZATitleBarView.OnTitleClickListener {
            override fun onPositionClick(position: ZATitleBarView.Position) {
            }

            // Returning true consumes the left click, so the page does not close directly and the
            // dialog decides what happens.
            override fun interceptLeftClick(): Boolean {
                AnalyticsTracker.trackClick(
                    "设置交易密码",
                    "【确认交易密码】取消按钮",
                    ""
                )
                showCancelDialog()
                return true
            }
        })
        EventBus.getDefault().register(this)

        // Opens the keyboard on the password field so the user can start typing without tapping
        // it.
        DeviceInfo.showKeyboard(findViewById(R.id.edit_pwd))


    }

    fun showCancelDialog(){
        WarnDialog(this).setDescription("确认放弃设置支付密码吗？")
            .setLeftButton("继续设置", ContinueSettingDialogListener())
            .setRightButton("确认放弃", object :
                WarnDialog.WarnListener {
                override fun onAction(dialog: WarnDialog) {
                    // The event lets every registered page in the flow, such as the OTP page,
                    // close together with this one.
                    EventBus.getDefault().post(EventMessage("event_trade_pwd_opera_action"))
                    closeActivity()
                }
            }).show()
    }

    @Subscribe
    fun onEvent(msg: EventMessage) {
        // The event comes from the confirm page's cancel dialog, from this page's own dialog, or
        // from any other poster of this id.
        if (msg.eventId == "event_trade_pwd_opera_action") {
            closeActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * The "continue" button only dismisses the dialog and leaves the entered input as it is.
     */
    class ContinueSettingDialogListener : WarnDialog.WarnListener{
        override fun onAction(dialog: WarnDialog) {
            dialog.dismiss()
        }
    }

    /**
     * The back key goes to the same confirm dialog as the toolbar's cancel button, and every other
     * key keeps the default handling.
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
