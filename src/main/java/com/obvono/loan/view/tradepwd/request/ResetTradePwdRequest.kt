/*
 * Builds the modifyPassword call that resets the trade password with a verification code instead
 * of the old password. The caller sets verifyCode and password, which are sent as given. The
 * mobile number is read from UserManager each time getParams runs, so it reflects the signed-in
 * user at send time.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.network.BaseRequest

class ResetTradePwdRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var verifyCode: String = ""
    private var password: String = ""

    override fun getRequestId(): String {
        return "userAPI.modifyPassword"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["passwordType"] = "1"
        params["mobile"] = UserManager.getInstance().mobile
        params["verifyCode"] = verifyCode
        params["password"] = password
        // ChangeTradePwdRequest shares this request id but sends "2", so this value picks the
        // reset path.
        params["operationType"] = "1"
        return params
    }

    fun setVerifyCode(verifyCode: String) {
        this.verifyCode = verifyCode
    }

    fun setPassword(password: String) {
        this.password = password
    }
}
