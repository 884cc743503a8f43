package com.obvono.loan.view.popup

import androidx.lifecycle.p
import com.za.network.http.Callbacks
import com.za.network.http.HttpRequest
import com.obvono.loan.account.api.ApiResource
import com.obvono.loan.network.ApiClient
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam

class PopupLoader {

    fun fetchPopup(popUpPage: String): p<ApiResource<PopupData>> {
        val data = ApiResource<PopupData>()
        val liveData = p<ApiResource<PopupData>>()
        liveData.b(data)

        ApiClient.newRequest()
            .setId("appPopAPI.popUpShow")
            .setParam(
                mapOf(
                    "channelId" to "",
                    "popUpPage" to popUpPage
                )
            )
            .setStartCallback(object : Callbacks.StartCallback {
                override fun run() {
                    data.state = "loading"
                    liveData.b(data)
                }
            })
            .setDataParser(object : HttpRequest.DataParser<PopupData>() {
                override fun onData(popupData: PopupData?, responseHeaders: HttpRequest.ResponseHeaders) {
                    data.state = "success"
                    data.data = popupData
                    liveData.b(data)
                }
            })
            .setResultCallback(object : HttpRequest.ResultCallback() {
                override fun onError(error: HttpRequest.ApiError, responseHeaders: HttpRequest.ResponseHeaders?) {
                    data.state = "failure"
                    data.code = error.code
                    data.message = error.message
                    liveData.b(data)
                }
            })
            .execute()

        return liveData
    }
}
