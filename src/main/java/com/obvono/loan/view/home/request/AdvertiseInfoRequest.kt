/*
 * Builds the advertise-query request whose CMSTableModel reply HomeViewModel stores in its
 * carousel slot. The parameters are fixed constants, so every instance produces the same map.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.network.BaseRequest

class AdvertiseInfoRequest(successListener: ApiClient.DataParser<CMSTableModel>?,
                           errorListener: ApiClient.ResultCallback?) : BaseRequest<CMSTableModel>(successListener, errorListener) {

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("channelId", "ZAXD")
        put("advertiseType", "1")
        put("subType", "4")
    }

    override fun getRequestId(): String = "appAdvertiseAPI.queryAdvertiseInfo"

    /**
     * The app key is derived from the request id, for example
     * appAdvertiseAPI.queryAdvertiseInfo.app.
     */
    override fun getAppKey(): String = "${getRequestId()}.app"
}
