/*
 * Handles the three ways a trade password is submitted from the confirmation screen: first set,
 * reset and change. Each method first checks that the two typed entries match. It then
 * RSA-encrypts the password values and fills a request object with an error callback and a data
 * parser. On error the server message is shown and a failed analytics event is logged. On success
 * an EventBus message is posted, a toast shown, success logged, and the activity cleared and
 * closed.
 */
package com.obvono.loan.view.tradepwd.viewmodel

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.za.network.http.ApiClient.ApiError
import com.za.network.http.ApiClient.DataParser
import com.za.network.http.ApiClient.ResponseHeaders
import com.za.network.http.ApiClient.ResultCallback
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.EventMessage
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.tools.crypto.RsaUtils
import com.obvono.loan.view.tradepwd.TradePwdSettingEnsureActivity
import com.obvono.loan.view.tradepwd.request.ChangeTradePwdRequest
import com.obvono.loan.view.tradepwd.request.ResetTradePwdRequest
import com.obvono.loan.view.tradepwd.request.SetTradePwdRequest
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import org.greenrobot.eventbus.EventBus

class TradePwdSubmitViewModel : ViewModel() {

    /**
     * First-time set: takes the verification token from an earlier step plus the new password
     * typed twice; the activity is used for input reset, closing and the loading dialog.
     */
    fun setPassword(ensureActivity: TradePwdSettingEnsureActivity, verifyToken: String, lastPwd: String, ensurePwd: String) {
        // TextUtils.equals compares content and treats two nulls as equal; on a mismatch the
        // inputs are cleared and no request is built.
        if (!TextUtils.equals(lastPwd, ensurePwd)) {
            ToastHelper.show("两次输入不一致，请重新输入")
            ensureActivity.resetInput()
            return
        }
        val callback = object : ResultCallback() {
            // The error path only toasts and logs, so the activity stays open and the user can try
            // again.
            override fun onError(error: ApiError, headers: ResponseHeaders?) {
                ToastHelper.show(error.message)
                reportResult(false, "设置", error.message)
            }
        }
        val parser = object : DataParser<String>() {
            override fun onData(data: String?, headers: ResponseHeaders) {
                // Listeners elsewhere learn the operation finished through this event name with
                // the payload "success".
                EventBus.getDefault().post(EventMessage("event_trade_pwd_opera_action", "success"))
                ToastHelper.show("交易密码设置成功")
                reportResult(true, "设置", "成功")
                ensureActivity.resetInput()
                ensureActivity.closeActivity()
            }
        }
        val request = SetTradePwdRequest(parser, callback)
        // Only the confirmation entry is encrypted, since the check above guarantees it equals
        // lastPwd.
        val encodedPwd = RsaUtils.encrypt(ensurePwd)
        request.setVerifyCode(verifyToken)  //校验码
        request.setPassword(encodedPwd) //密码
        request.bindLoadingDialog(LoadingDialogHelper(ensureActivity))
    }

    /**
     * Same flow as setPassword, but it builds a ResetTradePwdRequest and tags analytics as 重置; the
     * success toast text is shared with setting.
     */
    fun resetPassword(ensureActivity: TradePwdSettingEnsureActivity, verifyToken: String, lastPwd: String, ensurePwd: String) {
        if (!TextUtils.equals(lastPwd, ensurePwd)) {
            ToastHelper.show("两次输入不一致，请重新输入")
            ensureActivity.resetInput()
            return
        }
        val callback = object : ResultCallback() {
            override fun onError(error: ApiError, headers: ResponseHeaders?) {
                ToastHelper.show(error.message)
                reportResult(false, "重置", error.message)
            }
        }
        val parser = object : DataParser<String>() {
            override fun onData(data: String?, headers: ResponseHeaders) {
                EventBus.getDefault().post(EventMessage("event_trade_pwd_opera_action", "success"))
                ToastHelper.show("交易密码设置成功")
                reportResult(true, "重置", "成功")
                ensureActivity.resetInput()
                ensureActivity.closeActivity()
            }
        }
        val request = ResetTradePwdRequest(parser, callback)
        val encodedPwd = RsaUtils.encrypt(ensurePwd)
        request.setVerifyCode(verifyToken)
        request.setPassword(encodedPwd)
        request.bindLoadingDialog(LoadingDialogHelper(ensureActivity))
    }

    /**
     * Change flow takes no verification token; instead the current password oldPwd is sent
     * encrypted beside the new one, and lastPwd and ensurePwd are the two entries of the new
     * password.
     */
    fun modifyPassword(ensureActivity: TradePwdSettingEnsureActivity, lastPwd: String, oldPwd: String, ensurePwd: String) {
        if (!TextUtils.equals(lastPwd, ensurePwd)) {
            ToastHelper.show("两次输入不一致，请重新输入")
            ensureActivity.resetInput()
            return
        }
        // Both values are encrypted before the callbacks are built; oldPwd is not compared with
        // anything on the device.
        val encodedOriginPwd = RsaUtils.encrypt(oldPwd)
        val encodedNewPwd = RsaUtils.encrypt(ensurePwd)
        val callback = object : ResultCallback() {
            override fun onError(error: ApiError, headers: ResponseHeaders?) {
                ToastHelper.show(error.message)
                reportResult(false, "修改", error.message)
            }
        }
        val parser = object : DataParser<String>() {
            override fun onData(data: String?, headers: ResponseHeaders) {
                EventBus.getDefault().post(EventMessage("event_trade_pwd_opera_action", "success"))
                ToastHelper.show("交易密码设置成功")
                reportResult(true, "修改", "成功")
                ensureActivity.resetInput()
                ensureActivity.closeActivity()
            }
        }
        val request = ChangeTradePwdRequest(parser, callback)
        request.setOldPassword(encodedOriginPwd) //原交易密码
        request.setPassword(encodedNewPwd) //新交易密码
        request.bindLoadingDialog(LoadingDialogHelper(ensureActivity))
    }

    // 埋点
    fun reportResult(success: Boolean, setType: String, msg: String?) {
        // Builds the Set_Transaction_Password event from the success flag, the operation label and
        // a message; on success the message is the literal 成功, and a null error message becomes an
        // empty string.
        val params: MutableMap<String, Any> = HashMap()
        params["is_success"] = success // 是否成功
        params["set_type"] = setType // 设置类型
        params["failure_reason"] = msg ?: "" // 失败原因
        AnalyticsTracker.trackEvent("Set_Transaction_Password", params)
    }


}
