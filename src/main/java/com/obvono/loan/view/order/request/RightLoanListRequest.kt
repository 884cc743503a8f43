/*
 * Describes the right loan list query, whose only parameter is the queryType fixed at
 * construction. Unlike LoanListRequest, it has no sort or forClOrder options.
 */
package com.obvono.loan.view.order.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.view.order.OrderModule

class RightLoanListRequest(
    successListener: ApiClient.DataParser<OrderModule>?,
    errorListener: ApiClient.ResultCallback?,
    private val queryType: Int
) :
    BaseRequest<OrderModule>(successListener, errorListener) {

    override fun getRequestId(): String {
        return "userAPI.queryRightLoanList"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["queryType"] = queryType
        return params
    }
}
