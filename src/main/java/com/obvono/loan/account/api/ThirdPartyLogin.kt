/*
 * Signs in with a third-party access token and reports each stage to an optional Listener. An
 * empty token is passed back through onEmptyToken and no request is sent. Otherwise login posts
 * one request and forwards loading, success, error and completion to the listener, passing this
 * object along so one listener can tell calls apart. On success the response is saved through
 * UserManager before onSuccess is called.
 */
package com.obvono.loan.account.api

import com.za.network.http.ApiClient
import com.za.network.http.Callbacks
import com.za.runtime.RuntimeManager
import com.obvono.loan.account.UserManager
import com.obvono.loan.account.api.model.ThirdPartyAuthResponse
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam

/**
 * A null callback is allowed: every listener call goes through ?., so the request still runs and
 * the login is still saved.
 */
class ThirdPartyLogin<T> constructor(private val callback: Listener<T>?) {
    var value: T? = null

    fun login(token: String) {
        if (token.isEmpty()) {
            this.callback?.onEmptyToken(this)
            return
        }
        NetworkClient.getInstance()
            .setId("userAPI.thirdPartyAuthLogin")
            .setParam(mapOf(
                "accessToken" to token,
                "type" to 1,
                "appChannelId" to RuntimeManager.tag
            ))
            .setLoadingListener(object : Callbacks.LoadingListener {
                override fun run() {
                    callback?.onLoading(this@ThirdPartyLogin)
                }
            })
            .setSuccessCallback(object : ApiClient.DataParser<ThirdPartyAuthResponse>() {
                override fun onData(response: ThirdPartyAuthResponse?, header: ApiClient.ResponseHeaders) {
                    // The login is saved before onSuccess runs. A null response is saved as null.
                    UserManager.getInstance().saveLogin(response)
                    callback?.onSuccess(this@ThirdPartyLogin, response)
                }
            })
            .setErrorCallback(object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
                    // A null code or message from the error reaches the listener as an empty
                    // string.
                    callback?.onError(this@ThirdPartyLogin, error.code.orEmpty(), error.message.orEmpty())
                }
            })
            .setCompleteListener(object : Callbacks.Listener {
                override fun run() {
                    // onFinish is driven by the complete listener, separately from onSuccess and
                    // onError.
                    callback?.onFinish(this@ThirdPartyLogin)
                }
            })
            .postJson()
    }

    interface Listener<T> {
        fun onLoading(thirdPartyLogin: ThirdPartyLogin<T>?)

        fun onSuccess(thirdPartyLogin: ThirdPartyLogin<T>?, response: ThirdPartyAuthResponse?)

        fun onError(thirdPartyLogin: ThirdPartyLogin<T>?, errorCode: String, errorMessage: String)

        fun onFinish(thirdPartyLogin: ThirdPartyLogin<T>?)

        fun onEmptyToken(thirdPartyLogin: ThirdPartyLogin<T>?)
    }
}
