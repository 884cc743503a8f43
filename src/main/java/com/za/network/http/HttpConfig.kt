/*
 * Gives 15-second timeouts, retrying on connection failure and no shared pool; a subclass
 * overrides any of them alone.
 */
package com.za.network.http

import okhttp3.ConnectionPool

/**
 * Settings of the OkHttp client that RetrofitClient builds. Timeouts are in seconds; a null pool
 * gives each client a new ConnectionPool.
 */
open class HttpConfig {

    open fun connectTimeout(): Int = 15

    open fun writeTimeout(): Int = 15

    open fun readTimeout(): Int = 15

    open fun retryOnConnectionFailure(): Boolean = true

    open fun connectionPool(): ConnectionPool? = null
}
