/*
 * Builds the server call that changes the trade password using the old one. The caller sets
 * oldPassword and password before sending. Both default to empty strings and go into the
 * parameters as given, next to the fixed passwordType "1" and operationType "2".
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest

class ChangeTradePwdRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var oldPassword: String = ""
    private var password: String = ""

    override fun getRequestId(): String {
        return "userAPI.modifyPassword"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["passwordType"] = "1"
        params["oldPassword"] = oldPassword
        params["password"] = password
        // ResetTradePwdRequest uses the same request id with "1", so this value is what separates
        // the two flows.
        params["operationType"] = "2"
        return params
    }

    fun setOldPassword(oldPassword: String) {
        this.oldPassword = oldPassword
    }

    fun setPassword(password: String) {
        this.password = password
    }
}
