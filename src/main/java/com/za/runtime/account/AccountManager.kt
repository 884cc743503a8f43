/*
 * Keeps one AccountWrapper in a lazily built, synchronized singleton that starts with
 * DefaultAccount; setImpl ignores null, so an implementation stays until a non-null one replaces
 * it.
 */
package com.za.runtime.account

import android.util.Log

/**
 * @description: 账户的仓库
 */
class AccountManager private constructor() {
    private var impl: AccountWrapper? = DefaultAccount()

    fun getImpl(): AccountWrapper {
        return impl ?: DefaultAccount()
    }

    fun setImpl(impl: AccountWrapper?) {
        if (impl != null) {
            this.impl = impl
        }
    }

    companion object {
        internal val instance: AccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountManager() }
    }

    class DefaultAccount : AccountWrapper {
        override val mobile: String
            get() {
                Log.d("runtime", "getMobile, account impl is null.")
                return ""
            }

        /**
         * The callback is never invoked, so a caller waiting for onSuccess or onFailure receives
         * neither.
         */
        override fun login(callback: AccountWrapper.LoginCallback) {
            Log.d("runtime", "callLogin, account impl is null.")
        }
    }
}
