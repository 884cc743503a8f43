package com.obvono.loan.view.event

import com.za.network.http.HttpRequest
import com.obvono.loan.network.BaseRequest

class EventReportRequest(onData: HttpRequest.DataParser<String?>?, onError: HttpRequest.ResultCallback?) :
    BaseRequest<String?>(onData, onError) {
    override fun getRequestUrl(): String {
        return "behaviorEventAPI.appEventReport"
    }

    override fun getParams(): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        map["eventType"] = "appLaunch"
        return map
    }
}
