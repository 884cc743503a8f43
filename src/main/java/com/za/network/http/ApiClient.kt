/*
 * Turns a Retrofit call's outcome into parsed data or an ApiError. ApiCallback reads the body
 * text, passes it through an optional ResponseTransformer, then hands it to a DataParser, whose
 * onData receives the data. Every failure along the way goes to ResultCallback.onError. The error
 * subclasses differ only in their default code and message.
 */
package com.za.network.http

import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.ParameterizedType

class ApiClient {

    class ResponseHeaders(private val headers: Headers)

    abstract class DataParser<T> {

        fun parseResponse(
            body: String,
            header: ResponseHeaders
        ): ApiError? {
            return try {
                // T is read from the concrete subclass's declared superclass, so the parser must
                // directly extend DataParser with a plain class such as DataParser<String>. A
                // generic argument like List<X> fails this cast, and the method then returns
                // GenericError.
                val genericParam =
                    (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
                if (genericParam == String::class.java) { // 直接返回原始格式
                    onData(body as T, header)
                } else { // 转对象
                    // Gson gives null for empty text; that null reaches the else branch, and
                    // onData receives null.
                    when (val obj: Any? = Gson().fromJson(body, genericParam)) {
                        is Result -> {
                            if (obj.isSuccess()) {
                                onData(obj as T, header)
                            } else {
                                // A Result that reports failure skips onData and returns an
                                // ApiError carrying its code and message.
                                return ApiError.create(obj.getCode(), obj.getMessage())
                            }
                        }
                        else -> {
                            onData(obj as T, header)
                        }
                    }
                }
                null
            } catch (e: Exception) {
                // Exceptions thrown by onData itself also end up here.
                GenericError()
            }
        }

        abstract fun onData(data: T?, headers: ResponseHeaders)

    }

    abstract class ResultCallback {

        abstract fun onError(error: ApiError, headers: ResponseHeaders?)

    }

    open class ApiError {

        /**
         * Defaults are code -1 and an empty message, replaced by create or overridden by the
         * subclasses below.
         */
        open var code: String? = "-1"
        open var message: String? = ""
        private var throwable: Throwable? = null

        open fun setThrowable(throwable: Throwable?) {
            this.throwable = throwable
        }

        companion object {
            fun create(code: String, message: String): ApiError {
                val apiError = ApiError()
                apiError.code = code
                apiError.message = message
                return apiError
            }
        }

    }

    /**
     * The overrides hold this class's own values, so code gives "-2", not the base "-1".
     */
    open class GenericError : ApiError() {

        override var code: String? = "-2"
        override var message: String? = "开了个小差，请稍后重试"

    }

    open class NetworkError : ApiError() {

        override var code: String? = "-3"
        override var message: String? = "网络不给力，请稍后重试"

    }

    open class ServerBusyError : ApiError() {

        override var code: String? = "-4"
        override var message: String? = "服务器繁忙，请稍后重试"

    }

    class ApiCallback(
        private val parser: DataParser<*>?,
        private val callback: ResultCallback?,
        private val responseHandler: ResponseTransformer?
    ) : Callback<ResponseBody> {

        /**
         * A call that never got a response reports NetworkError with the cause attached and no
         * headers.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val networkError = NetworkError()
            networkError.setThrowable(t)
            callback?.onError(networkError, null)
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            val responseHeaders = ResponseHeaders(response.headers())
            // Any status outside 2xx reports ServerBusyError without reading the body.
            if (response.isSuccessful) {
                val responseStr = response.body()?.string() ?: ""

                // 进行一次转义过程
                val transformedData = responseHandler?.transform(
                    ResponseTransformer.ResponseData(
                        responseStr
                    )
                )
                // An error set by the transformer wins, and parsing is skipped.
                transformedData?.getError()?.let {
                    callback?.onError(it, responseHeaders)
                    return
                }

                // A null transformer or null transformed data falls back to the raw text. Success
                // reaches the caller only through the parser's onData, since ResultCallback has no
                // success method.
                val error = parser?.parseResponse(transformedData?.getBody() ?: responseStr, responseHeaders)

                if (error != null) {
                    callback?.onError(error, responseHeaders)
                }
            } else {
                // 服务器繁忙
                callback?.onError(ServerBusyError(), responseHeaders)
            }
        }

    }

}
