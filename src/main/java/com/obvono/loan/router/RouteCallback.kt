/*
 * Runs the wrapped action only when login succeeds; a failure does nothing.
 */
package com.obvono.loan.router

import com.za.runtime.account.AccountWrapper

class RouteCallback(private val runnable: Runnable) : AccountWrapper.LoginCallback {
    override fun onSuccess() {
        runnable.run()
    }

    override fun onFailure() {}
}
