/*
 * Builds the parameters for the loan list query. queryType is always sent, while sortType and
 * forClOrder are sent only when set through the chained setters before the request runs.
 */
package com.obvono.loan.view.order.request

import com.za.network.http.ApiClient
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.view.order.OrderModule

class LoanListRequest(successListener: ApiClient.DataParser<OrderModule>?, errorListener: ApiClient.ResultCallback?, private val queryType: Int) :
    BaseRequest<OrderModule>(successListener, errorListener) {
    /**
     * -1 means no sort was chosen, and getParams leaves sortType out of the map in that case.
     */
    private var sortType = -1
    private var forClOrder: Boolean? = null

    /**
     * Returns this so the setters can be chained after construction.
     */
    fun setSortType(sortType: Int): LoanListRequest {
        this.sortType = sortType
        return this
    }

    fun setForClOrder(forClOrder: Boolean?): LoanListRequest {
        this.forClOrder = forClOrder
        return this
    }

    override fun getRequestId(): String {
        return "userAPI.queryLoanList"
    }

    override fun getParams(): HashMap<String, Any>? {
        val params = HashMap<String, Any>()
        params["queryType"] = queryType
        if (sortType != -1) {
            params["sortType"] = sortType
        }
        // A null forClOrder is omitted entirely rather than sent as false.
        if (forClOrder != null) {
            params["forClOrder"] = forClOrder!!
        }
        return params
    }
}
