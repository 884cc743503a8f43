/*
 * Immutable profile reply built on UserLoginModel's mutable identity fields.
 */
package com.obvono.loan.account.api.model

data class ThirdPartyAuthResponse(
    val businessType: String? = "",
    val loginName: String? = "",
    val email: String? = "",
    val status: String? = "",
    val userName: String? = "",
    val nickName: String? = "",
    val engName: String? = "",
    val imgUrl: String? = "",
    val sex: String? = "",
    val isSilentRegister: Boolean,
    val isNewUserData: Boolean,
) : UserLoginModel()
