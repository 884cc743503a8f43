/*
 * Extends UserLoginModel with profile and registration fields, so one mutable object carries the
 * inherited identity and access key plus the user's profile.
 */
package com.obvono.loan.account.api.model

/**
 * 用户登录成功后的返回.
 */
class LoginResponse : UserLoginModel() {
    var businessType: String? = null
    var loginName: String? = null
    var email: String? = null
    var status: String? = null
    var userName: String? = null
    var nickName: String? = null
    var engName: String? = null
    var imgUrl: String? = null
    var sex: String? = null
    /**
     * Nullable Booleans, so an absent flag stays null rather than false.
     */
    var isSilentRegister: Boolean? = null
    var isNewUserData: Boolean? = null // 新用户第一次登录
}
