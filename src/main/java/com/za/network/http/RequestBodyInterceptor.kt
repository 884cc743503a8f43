/*
 * Rewrites outgoing request bodies and successful response bodies through subclass hooks inside an
 * OkHttp chain. intercept strips two control headers, reads a JSON flag map from one of them, and
 * copies the remaining headers into a HeaderBuilder. Form bodies are decoded into a parameter map
 * for transformForm, and other non-multipart bodies are read as text for transformRaw; the
 * context's headers and result then replace the request's. A response counted as successful has
 * its body text passed through transformResponse, and the same FlagMap goes to every hook for one
 * request.
 */
package com.za.network.http

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Response
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset

abstract class RequestBodyInterceptor : Interceptor {

    companion object {}

    enum class BodyType {
        FORM_DATA,
        RAW
    }

    /**
     * A null map is replaced by an empty one, so lookups work on it either way.
     */
    class FlagMap(map: HashMap<String, String>?) {

        /**
         * Flags and extras are one map, so putFlag also shows up in getFlag and containsFlag.
         */
        private val flags = map ?: hashMapOf()
        private val extras = flags

        fun containsFlag(flag: String): Boolean {
            return flags.keys.contains(flag)
        }

        fun getFlag(flag: String): String? {
            return flags[flag]
        }

        fun putFlag(key: String, value: String) {
            extras[key] = value
        }

        fun getExtra(key: String): String? {
            return extras[key]
        }

    }

    open class RequestContext(
        private val chain: Interceptor.Chain,
        private val header: HeaderBuilder
    ) {
        /**
         * Builds text of the form (scheme)host/path from the request URL, without the query; any
         * exception gives an empty string.
         */
        fun describe(): String {
            var description = ""
            try {
                val scheme = chain.request().url().scheme()
                val host = chain.request().url().host()
                val path = chain.request().url().url().path
                description = "($scheme)$host$path"
            } catch (e: Exception) {
            }
            return description
        }

        /**
         * These are the collected headers that are later set on the outgoing request.
         */
        fun getHeaders(): Map<String, String> {
            return header.getHeaders()
        }
    }

    class FormContext(chain: Interceptor.Chain, header: HeaderBuilder) :
        RequestContext(chain, header) {
        private var formParams: HashMap<String, Any?>? = null

        fun setFormParams(params: HashMap<String, Any?>?) {
            formParams = params
        }

        fun getFormParams(): HashMap<String, Any?>? {
            return formParams
        }
    }

    class RawContext(chain: Interceptor.Chain, header: HeaderBuilder) :
        RequestContext(chain, header) {
        private var body: String? = null

        fun setBody(content: String?) {
            body = content
        }

        /**
         * Serializes the map with Gson, so a null map gives the text null.
         */
        fun setBody(params: HashMap<String, Any?>?) {
            body = Gson().toJson(params)
        }

        fun getBody(): String? {
            return body
        }

        @Throws(JSONException::class)
        fun parseBodyMap(): LinkedTreeMap<String, Any?>? {
            return JsonUtils.convertObject(JSONObject(body))
        }
    }

    class HeaderBuilder {
        /**
         * Keys are compared exactly as given, so the same name in a different letter case is a
         * separate entry.
         */
        private val headers = mutableMapOf<String, String>()
        private val removedHeaders = mutableListOf<String>()

        fun getHeaders(): Map<String, String> {
            return headers
        }

        fun getRemovedHeaders(): List<String> {
            return removedHeaders
        }

        /**
         * A later put for the same key replaces the earlier value, and re-adding a key cancels any
         * pending removal of it; returns this for chaining.
         */
        fun addHeader(key: String, value: String): HeaderBuilder {
            headers.put(key, value)
            if (removedHeaders.contains(key)) {
                removedHeaders.remove(key)
            }

            return this
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // Stays false for the early proceed calls and turns true just before the transformed
        // request goes out; the catch block uses it.
        var sent = false

        try {
            val gson = Gson()
            // Only the exact value true skips the transforms; a missing header counts as false.
            val ignoreInterceptor: Boolean =
                (chain.request()
                    .header("za_network_ignore_interceptor")
                    ?: "false") == "true"
            // The flag header holds a JSON object of string pairs. A missing header parses as {}
            // and gives an empty FlagMap, while malformed JSON throws and takes the fallback path
            // in the catch block.
            val flagMap: FlagMap = FlagMap(
                gson.fromJson(
                    chain.request().header("za_network_flag_need_move")
                        ?: "{}", object : TypeToken<HashMap<String, String>>() {}.type
                ) as HashMap<String, String>?
            )

            // 原始请求头
            val originalHeaders = chain.request().headers()
            val headerBuilder = HeaderBuilder()
            // Every header except the two control headers is copied, so hooks see the request's
            // own headers and can override them.
            for (i in 0 until originalHeaders.names().size) {
                val key = originalHeaders.name(i)
                val value = originalHeaders.value(i)
                if (key != "za_network_flag_need_move"
                    && key != "za_network_ignore_interceptor"
                ) {
                    headerBuilder.addHeader(key, value)
                }
            }
            // Removed from the builder up front, so every later proceed call, including the
            // fallback, sends the request without them.
            requestBuilder.removeHeader("za_network_flag_need_move")
            requestBuilder.removeHeader("za_network_ignore_interceptor")

            // Ignored requests go out with the original body and only the control headers removed.
            if (ignoreInterceptor) {
                return chain.proceed(requestBuilder.build())
            }


            // 源请求体
            val sourceOkRequestBody = chain.request().body()
            // 处理后的OkHttp请求体
            var okRequestBody: RequestBody
            // 原始请求参数
            val formParams = LinkedHashMap<String, Any?>()
            // form 请求处理一下参数
            var bodyType: BodyType? = null

            when (sourceOkRequestBody) {
                is FormBody -> {
                    bodyType = BodyType.FORM_DATA
                    val formBuilder = FormBody.Builder()
                    // form表单默认会被视为常规的form-urlencoded
                    for (i in 0 until sourceOkRequestBody.size()) {
                        val value = sourceOkRequestBody.value(i)
                        // Each form value is parsed as JSON, so "5" becomes a number and
                        // "{\"a\":1}" becomes a map; text that is not JSON, such as "a b", is
                        // kept as a string.
                        val element = try {
                            JsonParser().parse(value)
                        } catch (e: JsonParseException) {
                            JsonPrimitive(value)
                        }
                        val key = sourceOkRequestBody.name(i)
                        // 这里key和value都是解码之后的参数
                        formParams[key] = JsonUtils.toNative(element)
                    }

                    val formContext =
                        FormContext(
                            chain,
                            headerBuilder
                        )
                    formContext.setFormParams(formParams)
                    // Only the form params of the context returned by the hook are used.
                    val resultFormParams =
                        transformForm(
                            flagMap,
                            formContext
                        )
                            .getFormParams()

                    // 变换后为空或0 直接返回
                    if (resultFormParams.isNullOrEmpty()) {
                        // A null or empty result also drops any header changes: the request goes
                        // out with its original form body.
                        return chain.proceed(requestBuilder.build())
                    }

                    resultFormParams.keys.forEach { key ->
                        val value = resultFormParams[key]
                        // Each value is written back as JSON, so 5 is sent as 5, the string a b is
                        // sent with surrounding quotes, and a map is sent as JSON object text.
                        val newValue = gson.toJson(value)
                        formBuilder.add(key, newValue)
                    }

                    okRequestBody = formBuilder.build()
                }
                is MultipartBody -> {
                    // 文件上传用multipart，不处理
                    return chain.proceed(requestBuilder.build())
                }
                null -> {
                    return chain.proceed(requestBuilder.build())
                }
                else -> {
                    bodyType = BodyType.RAW
                    // The body is copied into a buffer and decoded with the charset from its
                    // content type, or UTF-8 when none is given.
                    val buffer = Buffer()
                    sourceOkRequestBody.writeTo(buffer)
                    buffer.close()
                    val charset = sourceOkRequestBody.contentType()
                        ?.charset() ?: Charset.forName("UTF-8")
                    val sourceBody = buffer.readString(charset)
                    val rawContext =
                        RawContext(
                            chain,
                            headerBuilder
                        )
                    rawContext.setBody(sourceBody)
                    val transformedBody = transformRaw(flagMap, rawContext).getBody()
                    // The new body keeps the original content type.
                    val contentType: MediaType? =
                        chain.request().body()?.contentType()
                    okRequestBody = RequestBody.create(
                        contentType,
                        transformedBody
                    )
                }
            }


            // 替换掉原始的body内容
            if (bodyType != null) {
                // Collected headers are set with replace semantics, then removals are applied; the
                // method is kept while the body is swapped.
                for (key in headerBuilder.getHeaders().keys) {
                    requestBuilder.header(key, headerBuilder.getHeaders()[key])
                }
                for (removedHeader in headerBuilder.getRemovedHeaders()) {
                    requestBuilder.removeHeader(removedHeader)
                }

                requestBuilder.method(
                    chain.request().method(),
                    okRequestBody
                )
            }

            sent = true
            var oldResponse = chain.proceed(requestBuilder.build())

            // isSuccess can widen the set of codes whose body is transformed; the default adds
            // nothing, since 200 already counts as successful.
            if (oldResponse.isSuccessful || isSuccess(flagMap, oldResponse.code())) {
                val oldResponseBody = oldResponse.body()
                val contentType = oldResponseBody?.contentType()
                // Reading the text consumes the old body, so both branches below attach a new
                // body.
                val responseStr: String? = oldResponseBody?.string()

                if (!TextUtils.isEmpty(responseStr)) {
                    val newResponseStr = transformResponse(flagMap, responseStr!!)
                    val newBody = ResponseBody.create(contentType, newResponseStr)
                    val newResponse = oldResponse.newBuilder().body(newBody).build()
                    // Closed because its body has been replaced by the new response's body.
                    oldResponse.close()
                    return newResponse
                }
                // The empty text was read off the old body, so an empty body stands in for it.
                return oldResponse.newBuilder().body(ResponseBody.create(contentType, "")).build()
            }

            // Other responses are returned untouched, with the body unread.
            return oldResponse
        } catch (e: Exception) {
            // A network failure, or any exception once the request went out, fails the call: it is
            // not sent again.
            if (sent || e is IOException) throw e as? IOException ?: IOException(e)
            // Any other exception above falls back to sending the request with only the control
            // headers removed.
            requestBuilder.removeHeader("za_network_flag_need_move")
            requestBuilder.removeHeader("za_network_ignore_interceptor")
            e.printStackTrace()
        }

        // Reached only from the catch fallback, because every path in the try block returns or
        // throws.
        return chain.proceed(requestBuilder.build())
    }

    /**
     * 请求是否成功了
     */
    open fun isSuccess(flag: FlagMap, code: Int): Boolean {
        // Only 200 counts here; subclasses can override this to use the flags and transform bodies
        // of other codes.
        return code == 200
    }

    /**
     * form表单提交时的处理
     * formParams 中的key和value已经解码过了
     */
    abstract fun transformForm(flag: FlagMap, context: FormContext): FormContext

    /**
     * raw 提交时的处理
     */
    @Throws(JSONException::class)
    abstract fun transformRaw(flag: FlagMap, context: RawContext): RawContext

    /**
     * 返回的结果处理
     */
    abstract fun transformResponse(flag: FlagMap, responseStr: String): String
}
