/*
 * Describes the home-page contents call whose HomeCmsFloorModel fills HomeViewModel's floor slot
 * and its floor LiveData.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.loan.network.BaseRequest

class HomeFloorRequest(successListener: ApiClient.DataParser<HomeCmsFloorModel>?,
                       errorListener: ApiClient.ResultCallback?) : BaseRequest<HomeCmsFloorModel>(successListener, errorListener) {

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        // The key here is channel, not channelId as in the other home requests, and all three
        // values are fixed strings.
        put("channel", "ZAXD")
        put("menuStatus", "1000")
        put("configType", "12")
    }

    override fun getRequestId(): String = "recommendContentAPI.queryHomePageContents"

    override fun getAppKey(): String = "${getRequestId()}.app"
}
