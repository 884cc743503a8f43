/*
 * Open base for login replies, holding mutable, nullable identity and access fields.
 */
package com.obvono.loan.account.api.model

open class UserLoginModel {
    var userId: String? = null
    var thirdUserNo: String? = null
    var mobile: String? = null // login phone number
    var accessKey: String? = null // 接口权限id
}
