/*
 * Starts the image-code, one-time-password and login requests and reports each one's progress to
 * the caller through a LiveData of ApiResource. Each public method builds a NetworkClient request
 * with an id and parameters, attaches loading, success and error listeners, posts it as JSON and
 * returns the LiveData at once, before any response arrives. The listeners fill in an ApiResource
 * and set it as the LiveData's value, moving state to "loading" and then to "success" or
 * "failure". The image-code and OTP calls reuse one ApiResource per call, while each login
 * listener builds a new one.
 */
package com.obvono.loan.account.api

import androidx.lifecycle.MutableLiveData
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.za.network.http.ApiClient
import com.za.network.http.Callbacks
import com.obvono.loan.account.api.model.ImageCodeResponse
import com.obvono.loan.account.api.model.LoginResponse
import com.obvono.loan.account.api.model.SMSResponse
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam
import com.obvono.loan.tools.ChannelUtils

class AuthRepository {
    fun fetchImageCode(otpType: String, phone: String): MutableLiveData<ApiResource<ImageCodeResponse>> {
        // This one object is handed to all three listeners and changed in place, so every update
        // reposts the same instance.
        val apiResource = ApiResource<ImageCodeResponse>()
        val liveData = MutableLiveData<ApiResource<ImageCodeResponse>>()
        // The "normal" value is set synchronously, so observers have a value before the loading
        // callback; setValue throws off the main thread, so this method must be called there.
        liveData.value = apiResource
        NetworkClient.getInstance()
            .setId("userAPI.getImgVerifyCode")
            .setParam(mapOf("otpType" to otpType, "mobile" to phone))
            .setLoadingListener(ImageCodeLoadingListener(apiResource, liveData))
            .setSuccessCallback(ImageCodeSuccessListener(apiResource, liveData))
            .setErrorCallback(ImageCodeErrorListener(apiResource, liveData))
            .postJson()
        return liveData
    }

    fun sendOtp(
        otpType: String,
        phone: String,
        imgVerifyCode: String?
    ): MutableLiveData<ApiResource<SMSResponse>> {
        // As in fetchImageCode, one shared resource is posted first and then mutated by the
        // listeners; a null imgVerifyCode is sent as an empty string.
        val apiResource = ApiResource<SMSResponse>()
        val liveData = MutableLiveData<ApiResource<SMSResponse>>()
        liveData.value = apiResource
        NetworkClient.getInstance()
            .setId("userAPI.sendOTP")
            .setParam(mapOf(
                "otpType" to otpType,
                "mobile" to phone,
                "imgVerifyCode" to (imgVerifyCode ?: "")
            ))
            .setLoadingListener(SendOtpLoadingListener(apiResource, liveData))
            .setSuccessCallback(SendOtpSuccessListener(apiResource, liveData))
            .setErrorCallback(SendOtpErrorListener(apiResource, liveData))
            .postJson()
        return liveData
    }

    fun login(
        phone: String,
        verifyCode: String,
        imgVerifyCode: String?,
        loginType: String = "1"
    ): MutableLiveData<ApiResource<LoginResponse>> {
        // Unlike the other two calls, login posts no initial value, so the LiveData stays empty
        // until the loading callback; a null imgVerifyCode is sent as null, not as an empty
        // string.
        val appChannelId = ChannelUtils.getChannel()
        val liveData = MutableLiveData<ApiResource<LoginResponse>>()
        // The analytics SDK's anonymous id is read here, when the request is built.
        NetworkClient.getInstance()
            .setId("userAPI.login")
            .setParam(mapOf(
                "loginType" to loginType,
                "mobile" to phone,
                "anonymousId" to SensorsDataAPI.sharedInstance().getAnonymousId(),
                "imgVerifyCode" to imgVerifyCode,
                "verifyCode" to verifyCode,
                "appChannelId" to appChannelId
            ))
            .setLoadingListener(LoginLoadingListener(liveData))
            .setSuccessCallback(LoginSuccessListener(liveData))
            .setErrorCallback(LoginErrorListener(liveData))
            .postJson()
        return liveData
    }

    private class ImageCodeLoadingListener(
        private val apiResource: ApiResource<ImageCodeResponse>,
        private val liveData: MutableLiveData<ApiResource<ImageCodeResponse>>
    ) : Callbacks.LoadingListener {
        /**
         * Marks the shared resource as loading and reposts it; setValue must run on the main
         * thread, so this relies on the client invoking it there.
         */
        override fun run() {
            apiResource.state = "loading"
            liveData.value = apiResource
        }
    }

    private class ImageCodeSuccessListener(
        private val apiResource: ApiResource<ImageCodeResponse>,
        private val liveData: MutableLiveData<ApiResource<ImageCodeResponse>>
    ) : ApiClient.DataParser<ImageCodeResponse>() {
        /**
         * Stores the parsed body, which may be null, and leaves code and message untouched.
         */
        override fun onData(response: ImageCodeResponse?, header: ApiClient.ResponseHeaders) {
            apiResource.state = "success"
            apiResource.data = response
            liveData.value = apiResource
        }
    }

    private class ImageCodeErrorListener(
        private val apiResource: ApiResource<ImageCodeResponse>,
        private val liveData: MutableLiveData<ApiResource<ImageCodeResponse>>
    ) : ApiClient.ResultCallback() {
        /**
         * Copies the error's code and message; data is not touched, so it stays null because the
         * request never succeeded.
         */
        override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
            apiResource.state = "failure"
            apiResource.code = error.code
            apiResource.message = error.message
            liveData.value = apiResource
        }
    }

    /**
     * The three SendOtp listeners mirror the image-code ones, mutating and reposting the shared
     * SMSResponse resource.
     */
    private class SendOtpLoadingListener(
        private val apiResource: ApiResource<SMSResponse>,
        private val liveData: MutableLiveData<ApiResource<SMSResponse>>
    ) : Callbacks.LoadingListener {
        override fun run() {
            apiResource.state = "loading"
            liveData.value = apiResource
        }
    }

    private class SendOtpSuccessListener(
        private val apiResource: ApiResource<SMSResponse>,
        private val liveData: MutableLiveData<ApiResource<SMSResponse>>
    ) : ApiClient.DataParser<SMSResponse>() {
        override fun onData(response: SMSResponse?, header: ApiClient.ResponseHeaders) {
            apiResource.state = "success"
            apiResource.data = response
            liveData.value = apiResource
        }
    }

    private class SendOtpErrorListener(
        private val apiResource: ApiResource<SMSResponse>,
        private val liveData: MutableLiveData<ApiResource<SMSResponse>>
    ) : ApiClient.ResultCallback() {
        /**
         * A failure keeps data null and takes code and message from the error.
         */
        override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
            apiResource.state = "failure"
            apiResource.code = error.code
            apiResource.message = error.message
            liveData.value = apiResource
        }
    }

    private class LoginLoadingListener(
        private val liveData: MutableLiveData<ApiResource<LoginResponse>>
    ) : Callbacks.LoadingListener {
        override fun run() {
            // A fresh resource per callback means each posted value is a separate object, so a
            // later value never carries fields from an earlier one.
            val apiResource = ApiResource<LoginResponse>()
            apiResource.state = "loading"
            liveData.value = apiResource
        }
    }

    private class LoginSuccessListener(
        private val liveData: MutableLiveData<ApiResource<LoginResponse>>
    ) : ApiClient.DataParser<LoginResponse>() {
        /**
         * The response may be null while state is still "success", so observers must check data.
         */
        override fun onData(response: LoginResponse?, header: ApiClient.ResponseHeaders) {
            val apiResource = ApiResource<LoginResponse>()
            apiResource.state = "success"
            apiResource.data = response
            liveData.value = apiResource
        }
    }

    private class LoginErrorListener(
        private val liveData: MutableLiveData<ApiResource<LoginResponse>>
    ) : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
            // code and message come straight from the error and may be null.
            val apiResource = ApiResource<LoginResponse>()
            apiResource.state = "failure"
            apiResource.code = error.code
            apiResource.message = error.message
            liveData.value = apiResource
        }
    }
}
