/*
 * Carries one request's state, error code, message and response data.
 */
package com.obvono.loan.account.api

class ApiResource<T> {
    var state: String = "normal"
    var message: String? = null
    var code: String? = null
    var data: T? = null

    companion object
}
