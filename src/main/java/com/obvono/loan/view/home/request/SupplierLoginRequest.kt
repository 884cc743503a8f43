/*
 * Describes the supplierUnionLogin call, which combines two caller-set identifiers with the
 * current user's access key and yields a String result.
 */
package com.obvono.loan.view.home.request

import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.network.BaseRequest

class SupplierLoginRequest(successListener: ApiClient.DataParser<String>?,
                           errorListener: ApiClient.ResultCallback?) : BaseRequest<String>(successListener, errorListener) {

    var productCode = ""
    var flowNo = ""

    override fun getParams(): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("productCode", productCode)
        put("flowNo", flowNo)
        // The token is read from UserManager each time getParams runs, so it belongs to whoever is
        // logged in at that moment, not at construction.
        put("token", UserManager.getInstance().accessKey)
    }

    override fun getRequestId(): String = "artermisAuthAPI.supplierUnionLogin"
}
