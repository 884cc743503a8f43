/*
 * Wraps one lazily built Retrofit instance for a single base URL and exposes a generic POST
 * service. Interceptors are collected first and go into the OkHttp client when the first
 * createService call builds it; after that, addInterceptor has no effect. Timeouts, retry and
 * connection pool come from HttpConfig, with defaults when the config or the pool is null.
 */
package com.za.network.http

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class RetrofitClient {

    private val baseUrl: String
    private val config: HttpConfig
    private val interceptors: MutableList<Interceptor> = ArrayList()
    private var retrofit: Retrofit? = null

    constructor(baseUrl: String?, config: HttpConfig?) {
        // A null or empty base URL throws RuntimeException at construction.
        if (baseUrl.isNullOrEmpty())
            throw RuntimeException("http client baseUrl is null or empty")
        this.baseUrl = baseUrl
        this.config = config ?: HttpConfig()
    }


    fun addInterceptor(interceptor: Interceptor): RetrofitClient {
        // Once Retrofit is built, the OkHttpClient's interceptors are fixed, so later additions
        // are dropped without notice.
        if (!isBuilt()) {
            interceptors.add(interceptor)
        }
        return this
    }

    private fun isBuilt(): Boolean = retrofit != null
    private fun getRetrofit2(): Retrofit {
        // Built on first use and reused by every later createService call.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(buildOkHttpClient())
                    .build()
        }
        return retrofit!!
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout().toLong(), TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout().toLong(), TimeUnit.SECONDS)
                .readTimeout(config.readTimeout().toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(config.retryOnConnectionFailure())
                .connectionPool(config.connectionPool() ?: ConnectionPool())
        interceptors.forEach { builder.addInterceptor(it) }
        return builder.build()
    }

    fun createService(): HttpService {
        return getRetrofit2().create(HttpService::class.java)
    }

    interface HttpService {

        @FormUrlEncoded
        @POST
        fun postForm(@Url url: String?, @HeaderMap headers: Map<String, String>, @FieldMap body: Map<String, Any>): Call<ResponseBody>

        @POST
        fun postBody(@Url url: String?, @HeaderMap headers: Map<String, String>, @Body body: Any): Call<ResponseBody>

    }
}
