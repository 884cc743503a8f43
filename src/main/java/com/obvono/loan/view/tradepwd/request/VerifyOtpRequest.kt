/*
 * Checks a one-time code for a mobile number with the server. The caller sets mobile and
 * verifyCode. otpType keeps its default "3" because it has no setter. Like SendOtpRequest, this
 * takes the mobile from the caller rather than from UserManager, unlike the password requests.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest

class VerifyOtpRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var otpType: String = "3"
    private var mobile: String = ""
    private var verifyCode: String = ""

    override fun getRequestId(): String {
        return "userAPI.verifyOTP"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["otpType"] = otpType
        params["mobile"] = mobile
        params["verifyCode"] = verifyCode
        return params
    }

    fun setMobile(mobile: String) {
        this.mobile = mobile
    }

    fun setVerifyCode(verifyCode: String) {
        this.verifyCode = verifyCode
    }
}
