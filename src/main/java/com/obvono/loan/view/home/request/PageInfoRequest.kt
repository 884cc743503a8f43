/*
 * Describes the queryPageInfo call that supplies HomeViewModel's function-card section as a
 * CMSTableModel.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.network.BaseRequest

class PageInfoRequest(successListener: ApiClient.DataParser<CMSTableModel>?,
                      errorListener: ApiClient.ResultCallback?) : BaseRequest<CMSTableModel>(successListener, errorListener) {

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("channelId", "ZAXD")
        put("componentType", "2")
    }

    override fun getRequestId(): String = "appPageAPI.queryPageInfo"

    /**
     * This has the same reply type as AdvertiseInfoRequest, so the view model tags each result
     * with a type before storing it.
     */
    override fun getAppKey(): String = "${getRequestId()}.app"
}
