/*
 * Builds the verifyPassword call that checks an entered password on the server. passwordType
 * defaults to "1" and can be replaced through setPasswordType. The password is kept as plain text
 * in the field, so every getParams call transforms it afresh.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.tools.crypto.RsaUtils

class VerifyPasswordRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    /**
     * TradePwdVerifyActivity sets "1" explicitly, which equals this default.
     */
    private var passwordType: String = "1"
    private var password: String = ""

    override fun getRequestId(): String {
        return "userAPI.verifyPassword"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["passwordType"] = passwordType
        // The password is stored as typed and only passed through RsaUtils.md5ToRsa here. Callers
        // therefore hand in the raw input.
        params["password"] = RsaUtils.md5ToRsa(password)
        return params
    }

    fun setPasswordType(passwordType: String) {
        this.passwordType = passwordType
    }

    fun setPassword(password: String) {
        this.password = password
    }
}
