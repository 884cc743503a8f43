package com.obvono.loan.account.api.model

/**
 * modify phone number config
 *
 * @property modifyPhoneNumber 是否可以修改手机号
 * @property modifyPhoneNumberUrl 修改手机号链接
 * @property cancelPhoneNumber 是否可以注销手机号
 * @property cancelModifyPhoneNumberUrl 注销手机号链接
 */
data class ModifyPhoneConfigResponse(
    val modifyPhoneNumber: Boolean? = false,
    val modifyPhoneNumberUrl: String? = "",
    val cancelPhoneNumber: Boolean? = false,
    val cancelModifyPhoneNumberUrl: String? = "",
)
