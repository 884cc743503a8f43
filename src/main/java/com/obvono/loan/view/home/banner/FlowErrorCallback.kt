package com.obvono.loan.view.home.banner

import com.za.network.http.ApiError
import com.za.network.http.ResponseHeaders
import com.za.network.http.ResultCallback
import com.obvono.loan.tools.ToastHelper

class FlowErrorCallback : ResultCallback() {

    override fun onError(error: ApiError, headers: ResponseHeaders?) {
        ToastHelper.show(error.message)
    }
}
