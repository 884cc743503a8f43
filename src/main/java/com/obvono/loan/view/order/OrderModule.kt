/*
 * Models a list of repayment bills as mapped by Gson, with status checks on each bill.
 */
package com.obvono.loan.view.order

import com.google.gson.annotations.SerializedName

class OrderModule {
    /**
     * Gson fills this list from either the JSON key orderList or repayDetailList.
     */
    @SerializedName(value = "orderList", alternate = ["repayDetailList"])
    var orderList: List<RepayBill>? = null

    class RepayBill {
        var orderNo: String? = null
        var payOrderNo: String? = null
        var orderAmount: String? = null
        var orderDate: String? = null
        var subBizType: String? = null
        var orderStatus: String? = null
        var repayInnerNo: String? = null
        var repayStatus: Int? = null
        var repayTotalAmount: String? = null
        var repayDate: String? = null
        var isFastDue = false

        /**
         * Both checks compare orderStatus with a fixed string, so a null status makes each false.
         */
        val isWaiting: Boolean
            get() = "1500" == orderStatus

        val isOverdue: Boolean
            get() = "1300" == orderStatus
    }
}
