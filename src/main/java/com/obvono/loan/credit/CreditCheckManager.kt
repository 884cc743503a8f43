/*
 * Sends a logged-in user to one of two web pages. It opens the credit page unless the credit
 * status equals CreditInfo.STATUS_SUCCESS; in that case it opens the loan page, but only after a
 * second request shows no loaning or overdue records. startCreditCheck shows a loading dialog and
 * sends CreditInfoRequest. The nested callbacks then chain into LoanInfoRequest. Every callback
 * that ends the chain, on success or on error, dismisses the single dialog held in the companion.
 */
package com.obvono.loan.credit

import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.network.BaseRequest
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.tools.GsonHelper
import com.obvono.loan.tools.ToastHelper
import com.obvono.loan.view.home.request.CreditInfoRequest
import com.obvono.ui.BaseActivity
import com.obvono.ui.utils.ZaxdLog
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import org.json.JSONObject

/**
 * Serves only as a namespace; all state and entry points live in the companion, so no instance is
 * ever needed.
 */
class CreditCheckManager {

    /**
     * Fetches the loan basic info as a raw JSON string; it sends no parameters, and the request id
     * selects the server operation.
     */
    class LoanInfoRequest constructor(
        successListener: ApiClient.DataParser<String>?,
        errorListener: ApiClient.ResultCallback?
    ) : BaseRequest<String>(successListener, errorListener) {

        override fun getParams(): HashMap<String, Any> {
            return HashMap()
        }

        override fun getRequestId(): String = "userAPI.queryLoanBasicInfo"
    }

    companion object {
        /**
         * Shared by every callback below; each startCreditCheck call replaces it, and each end of
         * the request chain dismisses whatever it holds at that moment.
         */
        private var loadingDialog: LoadingDialogHelper? = null

        // 授信状态为3时先查询借款基本信息再进入借款页，否则进入授信页
        fun startCreditCheck(context: BaseActivity) {
            // Logged-out users get no dialog and no request.
            if (!UserManager.getInstance().isLoggedIn) {
                return
            }
            loadingDialog = LoadingDialogHelper(context, "", false)
            loadingDialog?.show()
            // Only the error handler is attached here; on a status match, the data callback sends
            // the loan-info request before navigating.
            CreditInfoRequest(CreditInfoCallback(context), StartErrorHandler()).loadData()
        }

        private class CreditInfoCallback constructor(private val activity: BaseActivity) :
            ApiClient.DataParser<CreditInfo>() {

            override fun onData(creditInfo: CreditInfo?, header: ApiClient.ResponseHeaders) {
                ZaxdLog.debug("=============${GsonHelper.toJsonString(creditInfo)}")
                // A null body ends the flow with the dialog closed and no navigation.
                if (creditInfo == null) {
                    loadingDialog?.dismiss()
                }
                creditInfo?.let {
                    // Any other status goes straight to the credit page.
                    if (creditInfo.creditStatus == CreditInfo.STATUS_SUCCESS) {
                        // The dialog stays visible across this second request and is dismissed
                        // only in its data or error callback.
                        LoanInfoRequest(object : ApiClient.DataParser<String>() {

                            override fun onData(response: String?, header: ApiClient.ResponseHeaders) {
                                ZaxdLog.debug("=============${GsonHelper.toJsonString(response)}")
                                loadingDialog?.dismiss()
                                response?.let {
                                    // JSONObject throws on a body that is not valid JSON; optInt
                                    // yields 0 for a missing key, so a body that lacks both flags
                                    // counts as clear.
                                    val json = JSONObject(it)
                                    val isExistOverdueBill = json.optInt("isExistOverdueBill")
                                    // Either flag being non-zero blocks the loan page; for
                                    // example, {"isExistLoaningRecord":0,"isExistOverdueBill":1}
                                    // shows the toast.
                                    if (json.optInt("isExistLoaningRecord") != 0 || isExistOverdueBill != 0) {
                                        ToastHelper.show("您有逾期或处理中的借款订单，请处理完成后再试")
                                    } else {
                                        val loanUrl = UrlConfig.getUrl("url_loan")
                                        // If the current environment has no such URL, nothing
                                        // opens and the user stays on the current screen.
                                        if (loanUrl != null) {
                                            Navigator.openWebPage(activity, loanUrl)
                                        }
                                    }
                                }
                            }
                        }, LoanInfoErrorHandler()).loadData()

                    } else {
                        loadingDialog?.dismiss()
                        val creditUrl = UrlConfig.getUrl("url_credit")
                        if (creditUrl != null) {
                            Navigator.openWebPage(activity, creditUrl)
                        }
                    }
                }
            }

            /**
             * Errors here only close the dialog and show no message.
             */
            private class LoanInfoErrorHandler : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
                    loadingDialog?.dismiss()
                }
            }

        }

        /**
         * Handles a failure of the first request the same way: it closes the dialog and does not
         * navigate.
         */
        private class StartErrorHandler constructor() : ApiClient.ResultCallback() {
            override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
                loadingDialog?.dismiss()
            }
        }
    }
}
