/*
 * Builds the request that reports an app launch: it supplies the behavior event report request id
 * and always sends exactly one parameter, eventType set to "appLaunch".
 */
package com.obvono.loan.view.event

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest

class EventReportRequest(onData: ApiClient.DataParser<String>?, onError: ApiClient.ResultCallback?) :
    BaseRequest<String>(onData, onError) {
    override fun getRequestId(): String {
        return "behaviorEventAPI.appEventReport"
    }

    override fun getParams(): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        map["eventType"] = "appLaunch"
        return map
    }
}
