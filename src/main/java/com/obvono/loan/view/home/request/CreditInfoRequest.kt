/*
 * Describes the queryCreditInfo call, which HomeViewModel issues only for logged-in users.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.network.BaseRequest

class CreditInfoRequest(successListener: ApiClient.DataParser<CreditInfo>?,
                        errorListener: ApiClient.ResultCallback?) : BaseRequest<CreditInfo>(successListener, errorListener) {

    /**
     * Returns null rather than an empty map, and this class keeps the inherited app key.
     */
    override fun getParams(): HashMap<String, Any>? = null

    override fun getRequestId(): String = "creditAPI.queryCreditInfo"
}
