/*
 * Checks the current trade password with the server before letting the user change it. When the
 * password input reports completion, a VerifyPasswordRequest is built from the typed text with
 * password type "1" and bound to a loading dialog. On success the same plain password goes to
 * TradePwdSettingActivity.startUpdate and this screen closes. On error the input is cleared and
 * the server message is shown as a toast. A separate forget link opens the OTP verification screen
 * instead.
 */
package com.obvono.loan.view.tradepwd

import android.content.Intent
import android.widget.TextView
import com.za.network.http.ApiClient
import com.obvono.loan.R
import com.obvono.loan.tools.DeviceInfo
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.view.tradepwd.request.VerifyPasswordRequest
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.password.PasswordInputView
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper

class TradePwdVerifyActivity : BaseToolBarActivity() {

    override fun getContentLayoutId(): Int = R.layout.trade_pwd_verify_layout

    override fun initContent() {
        // 设置密码输入完成监听
        findViewById<PasswordInputView>(R.id.edit_pwd)
            .setEditCompleteListener(object : PasswordInputView.OnEditCompleteListener {
                override fun onEditComplete(password: String) {
                    VerifyPasswordRequest(
                        object : ApiClient.DataParser<String>() {
                            override fun onData(result: String?, header: ApiClient.ResponseHeaders) {
                                // Forwards the plain text that just passed verification, not the
                                // transformed value the request sent.
                                TradePwdSettingActivity.startUpdate(this@TradePwdVerifyActivity, password)
                                closeActivity()
                            }
                        },
                        object : ApiClient.ResultCallback() {
                            override fun onError(
                                error: ApiClient.ApiError,
                                header: ApiClient.ResponseHeaders?
                            ) {
                                // Clearing lets the user type a fresh attempt, since each
                                // completed entry fires a new request.
                                findViewById<PasswordInputView>(R.id.edit_pwd).clear()
                                ToastHelper.show(error.message)
                            }
                        }).apply {
                        setPassword(password)
                        setPasswordType("1")
                    }.bindLoadingDialog(LoadingDialogHelper(this@TradePwdVerifyActivity))
                }
            })

        // The keyboard opens at once, so typing can start without tapping the field.
        DeviceInfo.showKeyboard(findViewById<PasswordInputView>(R.id.edit_pwd))

        // 设置忘记密码点击事件
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            // Passes "forgetTradePwd" as the biz source to the OTP screen.
            TradePwdOtpVerifyActivity.startWithBizFrom(this, "forgetTradePwd")
        }
    }

    override fun getToolBarTitle(): String = "设置交易密码"

    /**
     * Activity 启动器
     */
    companion object {
        fun start(activity: BaseActivity) {
            activity.launchIntent(Intent(activity, TradePwdVerifyActivity::class.java))
        }
    }
}
