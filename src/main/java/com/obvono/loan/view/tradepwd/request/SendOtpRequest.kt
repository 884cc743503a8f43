/*
 * Asks the server to send a one-time code to a mobile number. otpType stays at "3" because it has
 * no setter. If the caller never calls setMobile, an empty string is sent.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest

class SendOtpRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var otpType: String = "3"
    private var mobile: String = ""

    override fun getRequestId(): String {
        return "userAPI.sendOTP"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["otpType"] = otpType
        params["mobile"] = mobile
        return params
    }

    fun setMobile(mobile: String) {
        this.mobile = mobile
    }
}
