/*
 * Verifies the user's phone with an SMS one-time code before a trade password is set or recovered.
 * initContent reads bizFrom from the launching intent and shows the masked mobile number. It
 * requests a code at once through sendVerifyCode and enables the next button once four or more
 * characters are typed. After a successful verify, the typed code goes on to the bank verification
 * screen when bizFrom is "forgetTradePwd", and otherwise to TradePwdSettingActivity as its verify
 * token. The page stays registered with EventBus from initContent to onDestroy, and an
 * "event_trade_pwd_opera_action" message finishes it with RESULT_OK so that the caller, which used
 * request code 100, gets the result string.
 */
package com.obvono.loan.view.tradepwd

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.za.common.util.StringMasker
import com.za.network.http.ApiClient
import com.obvono.loan.R
import com.obvono.loan.account.UserManager
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.DeviceInfo
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.view.tradepwd.request.SendOtpRequest
import com.obvono.loan.view.tradepwd.request.VerifyOtpRequest
import com.obvono.ui.BaseActivity
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.widget.CheckCodeView
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TradePwdOtpVerifyActivity : BaseToolBarActivity() {

    /**
     * Filled from the "bizFrom" extra in initContent; it picks both the next screen and the
     * analytics event name. If the extra is missing the value is null, which TextUtils.equals
     * treats as unequal to "forgetTradePwd", so the setting path is taken.
     */
    var bizFrom : String?= ""
        private set

    override fun getContentLayoutId(): Int {
        return R.layout.trade_pwd_otp_verify_layout
    }

    override fun getToolBarTitle(): String {
        return "身份验证"
    }


    override fun initContent() {
        bizFrom = intent.getStringExtra("bizFrom")
        findViewById<TextView>(R.id.tv_label).text =
            "请进行身份验证，验证码将发送至${StringMasker.maskPhone(UserManager.getInstance().mobile)}"
        findViewById<EditText>(R.id.et_verify_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked, not the characters: with "123" the button stays
                // disabled, with "1234" it turns on, and deleting back to three characters turns
                // it off again.
                findViewById<TextView>(R.id.btn_next).isEnabled = (s?.length ?: 0) >= 4
            }

        })

        findViewById<CheckCodeView>(R.id.tv_get_verify_code).setOnClickListener {
            sendVerifyCode()
        }


        // The first code is requested as soon as the page opens; the resend view's countdown is
        // started inside sendVerifyCode, so the user can't request again straight away.
        sendVerifyCode()

        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            DeviceInfo.hideKeyboard(findViewById<EditText>(R.id.et_verify_code))
            // On success the code is read again from the field and forwarded as the next screen's
            // token. On failure VerifyErrorCallback only shows a toast, and the user stays here to
            // retry.
            VerifyOtpRequest(object : ApiClient.DataParser<String>(){
                override fun onData(data: String?, headers: ApiClient.ResponseHeaders) {
                    if (TextUtils.equals("forgetTradePwd",bizFrom )) {
                        TradePwdBankVerifyActivity.Starter.start(this@TradePwdOtpVerifyActivity,
                            findViewById<EditText>(R.id.et_verify_code).text.toString())
                    } else {
                        TradePwdSettingActivity.SettingLauncher.startSetting(this@TradePwdOtpVerifyActivity,
                            findViewById<EditText>(R.id.et_verify_code).text.toString())
                    }
                }
            }, VerifyErrorCallback()).apply {
                setMobile(UserManager.getInstance().mobile)
                setVerifyCode(findViewById<EditText>(R.id.et_verify_code).text.toString())
                bindLoadingDialog(LoadingDialogHelper(this@TradePwdOtpVerifyActivity))
            }
        }

        // Registering here, and unregistering in onDestroy, is what lets the later pages' cancel
        // or completion event reach onEvent and close this page.
        EventBus.getDefault().register(this)
    }

    fun sendVerifyCode() {
        // The countdown starts before the request is sent. The error callback stops it so that a
        // failed send can be retried at once.
        findViewById<CheckCodeView>(R.id.tv_get_verify_code).startCountDown()
        SendOtpRequest(object : ApiClient.DataParser<String>() {
            override fun onData(data: String?, headers: ApiClient.ResponseHeaders) {
                // Analytics are reported from the callbacks, so each send is logged once with its
                // outcome: an empty reason on success and the error message on failure.
                reportGetCodeClick(bizFrom, "", true)
                DeviceInfo.showKeyboard(findViewById<EditText>(R.id.et_verify_code))
            }
        }, object : ApiClient.ResultCallback(){
            override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                reportGetCodeClick(bizFrom, error.message, false)
                findViewById<CheckCodeView>(R.id.tv_get_verify_code).stopCountDown()
                ToastHelper.show(error.message)
            }
        }).apply {
            setMobile(UserManager.getInstance().mobile)
            bindLoadingDialog(LoadingDialogHelper(this@TradePwdOtpVerifyActivity))
        }

    }

    /**
     * Builds the "Click_To_Get_Phone_Verifi_Code" event. The flow-specific name (forgot-password
     * or setting) is used as both key and value, and a null reason becomes "".
     */
    fun reportGetCodeClick(type: String?, reason: String?, result: Boolean) {
        val eventName: String
        if (TextUtils.equals("forgetTradePwd", type)) {
            eventName = "忘记密码-身份认证-获取验证码"
        } else {
            eventName = "设置-身份认证-获取验证码"
        }
        val data: MutableMap<String, Any?> = HashMap()
        data[eventName] = eventName
        data["is_success"] = result
        data["failure_reason"] = reason ?: ""
        AnalyticsTracker.trackEvent("Click_To_Get_Phone_Verifi_Code", data)

    }

    // Sent when the trade password flow is finished or abandoned
    @Subscribe
    fun onEvent(msg: EventMessage) {
        if (msg.eventId == "event_trade_pwd_opera_action") {
           // Non-null data is cast to String, and null data yields an empty result string.
           finishWithResult(msg.data?.let { it as String}?:"")
        }
    }

    /**
     * Both launchers open the page with request code 100 through launchIntentForResult. start
     * passes an empty bizFrom, which takes the same path as any value other than "forgetTradePwd".
     */
    companion object OtpVerifyLauncher {

        fun start(activity: BaseActivity) {
            val intent = Intent(activity, TradePwdOtpVerifyActivity::class.java)
            intent.putExtra("bizFrom","")
            activity.launchIntentForResult(intent, 100)
        }

        fun startWithBizFrom(activity: BaseActivity,from : String?) {
            val intent = Intent(activity, TradePwdOtpVerifyActivity::class.java)
            intent.putExtra("bizFrom",from)
            activity.launchIntentForResult(intent, 100)
        }
    }

    /**
     * Errors from the verify request only show a toast; unlike the send request, they log no
     * analytics and don't touch the countdown.
     */
    private class VerifyErrorCallback : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
            ToastHelper.show(error.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the string under the "result" extra with RESULT_OK and then closes; no other method
     * in this activity sets a result.
     */
    fun finishWithResult(result: String){
        val intent = Intent()
        intent.putExtra("result",result)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
