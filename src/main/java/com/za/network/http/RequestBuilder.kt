/*
 * Collects the URL, flags, body parameters and callbacks for one POST request through chained
 * setters, then sends it asynchronously on a RetrofitClient. The client comes from the shared
 * ClientCache, keyed by base URL, unless only mode is set. Flags and the interceptor switch travel
 * as two headers. The loading listener runs before the call is enqueued, and the complete listener
 * runs after success or error.
 */
package com.za.network.http

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Callback
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

class RequestBuilder(
        options: Options? = null,
        private val clientCache: ClientCache? = null
) {

    /**
     * When this is null, obtainClient derives the base from path, which must then be an absolute
     * URL.
     */
    private var fullUrl: String? = null
    private var path: String? = null
    /**
     * In ONLY mode the client cache is bypassed and the ignore-interceptor header is sent as
     * false.
     */
    private var interceptMode: InterceptMode = InterceptMode.ALL
    private val headers: HashMap<String, String>
    private val options: Options = options ?: Options()
    private val interceptors: MutableList<RequestBodyInterceptor> = ArrayList()
    private val bodyParams: HashMap<String, Any>
    private var ignoreInterceptor: Boolean = false
    private var parser: ResponseTransformer? = null
    private var successCallback: ApiClient.DataParser<*>? = null
    private var errorCallback: ApiClient.ResultCallback? = null
    private var loadingListener: Callbacks.LoadingListener? = null
    private var completeListener: Callbacks.Listener? = null
    private val flags: HashMap<String, String>

    init {
        headers = HashMap()
        flags = HashMap()
        bodyParams = HashMap()
    }

    fun setBaseUrl(fullUrl: String): RequestBuilder {
        // Retrofit requires a base URL that ends in "/".
        this.fullUrl = if (fullUrl.endsWith("/")) fullUrl else "$fullUrl/"
        return this
    }

    fun setPath(path: String): RequestBuilder {
        // A leading "/" would resolve against the host root and drop any path segments in the base
        // URL.
        this.path = if (path.startsWith("/")) path.substring(1) else path
        return this
    }

    fun addNullFlag(flag: String?): RequestBuilder {
        if (!TextUtils.isEmpty(flag))
            // Null or empty flags are skipped; the others are stored with the literal string
            // "null".
            addFlag(flag!!, "null")
        return this
    }

    fun addFlag(flag: String, value: String): RequestBuilder {
        // A repeated flag overwrites its earlier value.
        flags[flag] = value
        return this
    }

    fun setOnlyMode(): RequestBuilder {
        interceptMode = InterceptMode.ONLY
        return this
    }

    fun addRequestInterceptor(interceptor: RequestBodyInterceptor?): RequestBuilder {
        if (interceptor != null) interceptors += interceptor
        return this
    }

    fun setParser(parser: ResponseTransformer?): RequestBuilder {
        if (parser != null) this.parser = parser
        return this
    }

    fun <T> setSuccessCallback(callback: ApiClient.DataParser<T>): RequestBuilder {
        successCallback = callback
        return this
    }

    fun setErrorCallback(callback: ApiClient.ResultCallback): RequestBuilder {
        errorCallback = callback
        return this
    }

    fun setLoadingListener(listener: Callbacks.LoadingListener): RequestBuilder {
        loadingListener = listener
        return this
    }

    fun setCompleteListener(listener: Callbacks.Listener): RequestBuilder {
        completeListener = listener
        return this
    }

    private fun buildHeaders(): HashMap<String, String> {
        // Flags are sent as a JSON object in a header, for example {"a":"null"}, so they travel
        // with the request through the OkHttp interceptors.
        headers["za_network_flag_need_move"] = Gson().toJson(flags) ?: ""
        headers["za_network_ignore_interceptor"] = (if (interceptMode == InterceptMode.ONLY) false else ignoreInterceptor).toString()
        return headers
    }

    fun addParam(key: String, value: Any): RequestBuilder {
        // Primitive-like values, lists and maps are stored as they are.
        if (value is String || value is Float || value is Double || value is Boolean
                || value is Int || value is Long || value is List<*> || value is Map<*, *>) {
            bodyParams[key] = value
        } else {
            val gson = Gson()
            val json = gson.toJson(value)
            // If Gson writes another object as a JSON primitive, for example an enum as a string,
            // the object itself is kept; otherwise its JSON object becomes a LinkedTreeMap of
            // plain entries.
            val jsonElement = JsonParser().parse(json)
            if (jsonElement.isJsonPrimitive) {
                bodyParams[key] = value
            } else {
                val map = gson.fromJson<Map<String, Any>>(json, object : TypeToken<LinkedTreeMap<String, Any>>() {

                }.type)
                bodyParams[key] = map
            }
        }
        return this
    }

    fun addParams(map: HashMap<String, Any>): RequestBuilder {
        for (key in map.keys) {
            var value = map[key]
            // A null value is added as "".
            if (value == null) {
                value = ""
            }
            addParam(key, value)
        }
        return this
    }


    private fun createCallback(): Callback<ResponseBody> {
        return ApiClient.ApiCallback(object : ApiClient.DataParser<String>() {
            override fun onData(data: String?, header: ApiClient.ResponseHeaders) {
                // A non-null result from parseResponse counts as an error and goes to
                // errorCallback; null data is parsed as "".
                val error = successCallback?.parseResponse(data ?: "", header)
                if (error != null) {
                    errorCallback?.onError(error, header)
                }
                completeListener?.run()
            }
        }, object : ApiClient.ResultCallback() {
            override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
                errorCallback?.onError(error, header)
                completeListener?.run()
            }
        }, parser)
    }

    private fun obtainClient(): RetrofitClient {
        val baseUrl = fullUrl
                ?: "${URL(this.path).protocol}://${URL(this.path).host}/"
        var httpClient = if (interceptMode != InterceptMode.ONLY) {
            clientCache?.getClient(baseUrl)
        } else {
            null
        }
        // Only a new client gets this builder's interceptors; a cached client keeps the
        // interceptors of the builder that created it.
        if (httpClient == null) {
            httpClient = RetrofitClient(baseUrl, options.getHttpConfig())
            interceptors.forEach { httpClient.addInterceptor(it) }
            // The logger is added after the other interceptors, so it logs the request after they
            // have changed it.
            if (options.isDebug()) {
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                httpClient.addInterceptor(logging)
            }
            if (interceptMode != InterceptMode.ONLY) {
                clientCache?.putClient(baseUrl, httpClient)
            }
        }
        return httpClient
    }

    fun postForm() {
        loadingListener?.run()
        // Sends bodyParams as form fields; postJson sends the same map as a JSON body through the
        // Gson converter.
        obtainClient().createService().postForm(path, buildHeaders(), bodyParams).enqueue(createCallback())
    }

    fun postJson() {
        loadingListener?.run()
        obtainClient().createService().postBody(path, buildHeaders(), bodyParams).enqueue(createCallback())
    }

    fun postCustom(requestBody: Any?) {
        loadingListener?.run()
        // A non-null requestBody replaces bodyParams completely.
        obtainClient().createService().postBody(path, buildHeaders(), requestBody
                ?: bodyParams).enqueue(createCallback())
    }


    private enum class InterceptMode {
        ONLY, ALL
    }


}
