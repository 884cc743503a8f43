/*
 * Fetches the popup for one page and exposes the request's progress as LiveData. fetchPopup
 * creates a single ApiResource, publishes it at once, then posts a JSON request whose loading,
 * success and error callbacks each change that same object and publish it again. Observers
 * therefore keep receiving one instance whose state moves to "loading" and then to "success" or
 * "failure". The LiveData is returned before any response arrives.
 */
package com.obvono.loan.view.popup

import androidx.lifecycle.MutableLiveData
import com.za.network.http.Callbacks
import com.za.network.http.ApiClient
import com.obvono.loan.account.api.ApiResource
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam

class PopupLoader {

    fun fetchPopup(popUpPage: String): MutableLiveData<ApiResource<PopupData>> {
        val data = ApiResource<PopupData>()
        val liveData = MutableLiveData<ApiResource<PopupData>>()
        // Published before the request starts, so an observer added after this call still receives
        // this value immediately.
        liveData.value = data

        NetworkClient.getInstance()
            .setId("appPopAPI.popUpShow")
            .setParam(
                mapOf(
                    "channelId" to "",
                    "popUpPage" to popUpPage
                )
            )
            .setLoadingListener(object : Callbacks.LoadingListener {
                override fun run() {
                    data.state = "loading"
                    // setValue is only allowed on the main thread, so each callback relies on
                    // being delivered there.
                    liveData.value = data
                }
            })
            .setSuccessCallback(object : ApiClient.DataParser<PopupData>() {
                override fun onData(popupData: PopupData?, responseHeaders: ApiClient.ResponseHeaders) {
                    data.state = "success"
                    data.data = popupData
                    liveData.value = data
                }
            })
            .setErrorCallback(object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
                    data.state = "failure"
                    data.code = error.code
                    data.message = error.message
                    liveData.value = data
                }
            })
            .postJson()

        return liveData
    }
}
