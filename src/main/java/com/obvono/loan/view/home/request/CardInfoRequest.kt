/*
 * Describes the queryCardInfo call that returns a CmsCardInfoList. Unlike the other home requests,
 * one of its parameters is set by the caller.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.view.home.model.CmsCardInfoList
import com.obvono.loan.network.BaseRequest

class CardInfoRequest(successListener: ApiClient.DataParser<CmsCardInfoList>?,
                      errorListener: ApiClient.ResultCallback?) : BaseRequest<CmsCardInfoList>(successListener, errorListener) {

    /**
     * This is read each time getParams runs, so assign it before the parameters are built. If it
     * is never assigned, the map carries the initial value.
     */
    var modelType = ""

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("channelId", "ZAXD")
        put("modelType", modelType)
    }

    override fun getRequestId(): String = "appCardAPI.queryCardInfo"

    override fun getAppKey(): String = "${getRequestId()}.app"
}
