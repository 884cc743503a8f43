/*
 * Holds nullable text fields and a nullable credit info object. It also has integer and double
 * fields that start at zero and cannot be null.
 */
package com.obvono.loan.view.home.model

import com.obvono.loan.model.CreditInfo

class HomeCreditCardModel {
    var fillStyle: Boolean? = null
    var bottomTip: String? = null
    var btnText: String? = null
    var cardLeftTip: String? = null
    var cardRightTip: String? = null
    var creditAmount: String? = null
    var creditAmountTitle: String? = null
    var creditInfo: CreditInfo? = null
    var failDays: String? = null
    var stepNum: String? = null
    var unFinishLoan = 0

    var retryDays = 0
    var retryDaysPercentage = 0.0
    var stepTipHeight = 0.0
    var amtFontSize = 0.0
}
