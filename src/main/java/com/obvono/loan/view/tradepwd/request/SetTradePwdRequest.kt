/*
 * Builds the setUserTradePwd call, pairing a verification code with the signed-in user's mobile.
 * The caller supplies verifyCode and password. The mobile comes from UserManager when the
 * parameters are built, and initType is fixed at "1". The password goes into the parameters
 * unchanged, unlike in VerifyPasswordRequest.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.network.BaseRequest

class SetTradePwdRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var verifyCode: String = ""
    private var password: String = ""


    override fun getRequestId(): String {
        return "userAPI.setUserTradePwd"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["initType"] = "1"
        params["mobile"] = UserManager.getInstance().mobile
        params["verifyCode"] = verifyCode
        params["password"] = password
        return params
    }

    fun setVerifyCode(verifyCode: String) {
        this.verifyCode = verifyCode
    }

    fun setPassword(password: String) {
        this.password = password
    }
}
