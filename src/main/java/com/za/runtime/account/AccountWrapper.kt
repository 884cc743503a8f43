package com.za.runtime.account

/**
 * @description: 账户内容的抽象
 */
interface AccountWrapper {
    /**
     * 获取手机号
     */
    val mobile: String

    /**
     * 登录
     * @param callback LoginCallback
     */
    fun login(callback: LoginCallback)

    /**
     * Passed to login(). The DefaultAccount fallback never calls either method.
     */
    interface LoginCallback {

        /**
         * 成功
         */
        fun onSuccess()

        /**
         * 失败
         */
        fun onFailure()
    }

    interface AccountListener {

        /**
         * 登录成功
         */
        fun onLoginSuccess()

        /**
         * 登录失败
         */
        fun onLoginFailure()

        /**
         * 用户退出登录
         */
        fun onLogout()
    }
}
