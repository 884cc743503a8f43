/*
 * Holds the options, parser and interceptors shared by many requests, together with one
 * ClientCache, and applies them to each new RequestBuilder, so every builder from one factory
 * reuses the same cached clients.
 */
package com.za.network.http

class RequestBuilderFactory(options: Options? = null) {

    private val config: Options = options ?: Options()
    private val clientCache: ClientCache = ClientCache()
    private var parser: ResponseTransformer? = null
    private val interceptors: MutableList<RequestBodyInterceptor> = ArrayList()

    fun build(): RequestBuilder {
        val builder = RequestBuilder(config, clientCache)
        // Interceptors added after build() only reach builders created later.
        interceptors.forEach { builder.addRequestInterceptor(it) }
        parser?. run {
            builder.setParser(this)
        }
        return builder
    }

    fun addInterceptor(interceptor: RequestBodyInterceptor) {
        interceptors += interceptor
    }

    fun setParser(parser: ResponseTransformer) {
        this.parser = parser
    }

}
