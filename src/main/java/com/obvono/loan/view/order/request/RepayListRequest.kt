/*
 * Describes a paged repayment list query. The page number and page size fixed at construction are
 * sent unchanged as currentPage and pageSize under the repayAPI.queryRepayListPage request id.
 */
package com.obvono.loan.view.order.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.view.order.OrderModule

class RepayListRequest(successListener: ApiClient.DataParser<OrderModule>?, errorListener: ApiClient.ResultCallback?, private val currentPage: Int, private val pageSize: Int) :
    BaseRequest<OrderModule>(successListener, errorListener) {

    override fun getRequestId(): String {
        return "repayAPI.queryRepayListPage"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        return params
    }
}
