/*
 * Subclasses rewrite a successful response's text before parsing. Setting an error stops parsing
 * and reports that error, and a null result keeps the original text.
 */
package com.za.network.http

abstract class ResponseTransformer {

    class ResponseData(private var body: String) {

        private var error: ApiClient.ApiError? = null

        fun getBody(): String = body

        fun setBody(content: String) {
            body = content
        }

        fun setError(code: String, message: String) {
            error = ApiClient.ApiError.create(code, message)
        }

        fun setError(error: ApiClient.ApiError) {
            this.error = error
        }

        fun getError(): ApiClient.ApiError? = error
    }

    abstract fun transform(responseData: ResponseData): ResponseData?
}
