/*
 * Shows the message of any ApiError it receives as a toast; Floor3001Holder uses it for the
 * supplier login request.
 */
package com.obvono.loan.view.home.banner

import com.za.network.http.ApiClient.ApiError
import com.za.network.http.ApiClient.ResponseHeaders
import com.za.network.http.ApiClient.ResultCallback
import com.obvono.loan.tools.ToastHelper

class FlowErrorCallback : ResultCallback() {

    override fun onError(error: ApiError, headers: ResponseHeaders?) {
        ToastHelper.show(error.message)
    }
}
