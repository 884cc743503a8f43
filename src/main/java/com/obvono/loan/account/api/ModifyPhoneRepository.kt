/*
 * Fetches the phone-number-change configuration and reports progress through a LiveData of
 * ApiResource. fetchModifyPhoneConfig sends a request with no parameters and returns the LiveData
 * at once. The three listeners then mutate one shared ApiResource, moving its state from "normal"
 * to "loading" and then to "success" or "failure", and repost it each time.
 */
package com.obvono.loan.account.api

import androidx.lifecycle.MutableLiveData
import com.za.network.http.ApiClient
import com.za.network.http.Callbacks
import com.obvono.loan.account.api.model.ModifyPhoneConfigResponse
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.setId

class ModifyPhoneRepository {
    fun fetchModifyPhoneConfig(): MutableLiveData<ApiResource<ModifyPhoneConfigResponse>> {
        val apiResource = ApiResource<ModifyPhoneConfigResponse>()
        val liveData = MutableLiveData<ApiResource<ModifyPhoneConfigResponse>>()
        // The initial "normal" value is set synchronously, so this must be called on the main
        // thread, and observers see it before loading starts.
        liveData.value = apiResource
        NetworkClient.getInstance()
            .setId("userAPI.modifyPhoneNumberConfig")
            .setLoadingListener(ModifyPhoneLoadingListener(apiResource, liveData))
            .setSuccessCallback(ModifyPhoneSuccessListener(apiResource, liveData))
            .setErrorCallback(ModifyPhoneErrorListener(apiResource, liveData))
            .postJson()
        return liveData
    }

    private class ModifyPhoneLoadingListener(
        private val apiResource: ApiResource<ModifyPhoneConfigResponse>,
        private val liveData: MutableLiveData<ApiResource<ModifyPhoneConfigResponse>>
    ) : Callbacks.LoadingListener {
        override fun run() {
            apiResource.state = "loading"
            liveData.value = apiResource
        }
    }

    private class ModifyPhoneSuccessListener(
        private val apiResource: ApiResource<ModifyPhoneConfigResponse>,
        private val liveData: MutableLiveData<ApiResource<ModifyPhoneConfigResponse>>
    ) : ApiClient.DataParser<ModifyPhoneConfigResponse>() {
        /**
         * A null body still yields state "success" with null data.
         */
        override fun onData(response: ModifyPhoneConfigResponse?, header: ApiClient.ResponseHeaders) {
            apiResource.state = "success"
            apiResource.data = response
            liveData.value = apiResource
        }
    }

    private class ModifyPhoneErrorListener(
        private val apiResource: ApiResource<ModifyPhoneConfigResponse>,
        private val liveData: MutableLiveData<ApiResource<ModifyPhoneConfigResponse>>
    ) : ApiClient.ResultCallback() {
        /**
         * On failure data stays null, and code and message come from the error.
         */
        override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
            apiResource.state = "failure"
            apiResource.code = error.code
            apiResource.message = error.message
            liveData.value = apiResource
        }
    }
}
