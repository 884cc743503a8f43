/*
 * Carries four right-related values, each defaulting to false or an empty string.
 */
package com.obvono.loan.view.mine.model

data class RightInfoResponse (
    var showBuyRightEntrance: Boolean = false,
    var isAlreadyBuyRights: Boolean = false,
    var bizMode: String = "",
    var rightShowThirdPartyAmount: String = ""
)
