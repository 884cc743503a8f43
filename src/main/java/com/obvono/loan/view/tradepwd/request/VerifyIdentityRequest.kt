/*
 * Sends the user's cert number, name and card number together with a verification code to
 * verifyIdentifyAuth. Each of the four values has its own setter and defaults to an empty string.
 * The mobile is fetched from UserManager when the parameters are built. otpType is fixed at "3",
 * matching the default in SendOtpRequest and VerifyOtpRequest.
 */
package com.obvono.loan.view.tradepwd.request

import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.network.BaseRequest

class VerifyIdentityRequest(
    successListener: ApiClient.DataParser<String>?,
    errorListener: ApiClient.ResultCallback?
) : BaseRequest<String>(successListener, errorListener) {

    private var certNo: String = ""
    private var verifyCode: String = ""
    private var cardNo: String = ""
    private var userName: String = ""


    override fun getRequestId(): String {
        return "userAPI.verifyIdentifyAuth"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["certNo"] = certNo
        params["userName"] = userName
        params["cardNo"] = cardNo
        params["otpType"] = "3"
        params["mobile"] = UserManager.getInstance().mobile
        params["verifyCode"] = verifyCode
        return params
    }

    fun setCertNo(certNo: String) {
        this.certNo = certNo
    }

    fun setVerifyCode(verifyCode: String) {
        this.verifyCode = verifyCode
    }

    fun setCardNo(cardNo: String) {
        this.cardNo = cardNo
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }
}
