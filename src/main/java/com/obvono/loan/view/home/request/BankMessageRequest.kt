/*
 * Fetches bank messages for HomeViewModel's notification slot, always asking for the first page
 * with a fixed display type.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.model.NotificationListModel
import com.obvono.loan.network.BaseRequest

class BankMessageRequest(successListener: ApiClient.DataParser<NotificationListModel>?,
                         errorListener: ApiClient.ResultCallback?) : BaseRequest<NotificationListModel>(successListener, errorListener) {

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        // The page number is an Int, unlike the string values beside it, and stays 1, so only the
        // first page is requested here.
        put("currentPage", 1)
        put("msgShowType", "1")
    }

    override fun getRequestId(): String = "userAPI.queryBankMessage"

    override fun getAppKey(): String = "${getRequestId()}.app"
}
