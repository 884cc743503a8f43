/*
 * Describes the bound bank card list query: a fixed request id names the call, and the card type
 * is its only parameter.
 */
package com.obvono.loan.view.bankcard.api

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.view.bankcard.model.BankCardListModel

//绑卡列表
class BankCardListRequest(successListener: ApiClient.DataParser<BankCardListModel>?, errorListener: ApiClient.ResultCallback?) :
    BaseRequest<BankCardListModel>(successListener, errorListener) {

    /**
     * Defaults to "1"; getParams reads it each time it builds the map.
     */
    var bankCardType: String = "1"

    override fun getRequestId(): String {
        return "bindCardAPI.queryBindCardList"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["bankCardType"] = bankCardType
        return params
    }

}
