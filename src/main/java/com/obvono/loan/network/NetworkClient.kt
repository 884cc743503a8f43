/*
 * Builds requests to the gateway from one shared, lazily created factory and runs every exchange
 * through two hooks. The interceptor adds the login token and notes the request details in flags.
 * The transformer unwraps the GatewayResult envelope into the business data or an error. The flags
 * carry data from the request side to transformResponse, which logs the request and response as a
 * pair when the developer log is on. Callers fill in id, param and param_app_key with the
 * extension functions at the end.
 */
package com.obvono.loan.network

import com.google.gson.Gson
import com.obvono.loan.account.UserManager
import com.obvono.ui.develop.DevelopHttpLog
import com.za.network.http.ApiClient
import com.za.network.http.Options
import com.za.network.http.RequestBodyInterceptor
import com.za.network.http.RequestBuilder
import com.za.network.http.RequestBuilderFactory
import com.za.network.http.ResponseTransformer
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment

/**
 * Flag name shared by ignoreSign, which sets it, and the interceptor, which checks for it.
 */
private const val FLAG_IGNORE_SIGN = "ignoreSign"

/**
 * 网关请求入口: every app request is a JSON POST {id, param, param_app_key} to the gateway URL,
 * answered with the GatewayResult envelope.
 */
class NetworkClient {

    companion object {
        /**
         * Created on first use and kept afterwards. The environment read here therefore fixes
         * debug mode and log switching for the rest of the process, even though the URL is looked
         * up per request.
         */
        private val factory: RequestBuilderFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val env = RuntimeManager.environment.env
            // The developer HTTP log is enabled in every environment except PRD, while the
            // factory's debug option is on only in DEV.
            DevelopHttpLog.instance.enabled = env != Environment.PRD
            RequestBuilderFactory(Options().setDebug(env == Environment.DEV)).apply {
                addInterceptor(GatewayInterceptor())
                setParser(GatewayTransformer())
            }
        }

        /**
         * A new request for each call, aimed at the gateway of the current environment.
         */
        @JvmStatic
        fun getInstance(): RequestBuilder {
            // Because the factory is shared, one interceptor and one parser serve every request.
            // They keep no per-request state; per-request data travels in the flags.
            return factory.build().setPath(GatewayUrlProvider.Endpoints.getGatewayUrl())
        }
    }

    /**
     * Adds the login token (unless the request ignores the sign) and records each exchange in the
     * developer HTTP log.
     */
    private class GatewayInterceptor : RequestBodyInterceptor() {

        /**
         * Form bodies pass through unchanged, so they get neither the token nor the log details.
         */
        override fun transformForm(flag: FlagMap, context: FormContext): FormContext = context

        override fun transformRaw(flag: FlagMap, context: RawContext): RawContext {
            // When parseBodyMap yields null, the body is sent untouched, with no token and no log
            // flags.
            val body = context.parseBodyMap() ?: return context
            val user = UserManager.getInstance()
            // The token is added only when all three conditions hold: the request did not call
            // ignoreSign, a user is logged in, and the body has no accessKey of its own. A key
            // supplied by the caller is therefore never overwritten.
            if (!flag.containsFlag(FLAG_IGNORE_SIGN) && user.isLoggedIn && body["accessKey"] == null) {
                body["accessKey"] = user.accessKey
                // The body is set back, as a new HashMap copy, only when a key was added;
                // otherwise the original stays in place.
                context.setBody(HashMap(body))
            }
            // The details are parked in flags because transformResponse receives only the flags
            // and the raw response string. They are recorded even when the log is off.
            flag.putFlag("log_id", body["id"]?.toString() ?: "")
            flag.putFlag("log_url", context.describe())
            flag.putFlag("log_body", context.getBody() ?: "")
            flag.putFlag("log_headers", Gson().toJson(context.getHeaders()))
            return context
        }

        override fun transformResponse(flag: FlagMap, responseStr: String): String {
            val log = DevelopHttpLog.instance
            if (log.enabled) {
                val entry = DevelopHttpLog.LogEntry()
                entry.method = "POST"
                entry.id = flag.getExtra("log_id")
                entry.url = flag.getExtra("log_url")
                entry.requestParams = flag.getExtra("log_body")
                entry.requestHeaders = flag.getExtra("log_headers")
                entry.response = responseStr
                // bizData is extracted only for display. A response that fails to parse is still
                // logged, just without a biz value.
                entry.biz = try {
                    Gson().fromJson(responseStr, GatewayResult::class.java)?.bizData
                } catch (e: Exception) {
                    null
                }
                log.addEntry(entry)
            }
            // Returns the string unchanged; this hook only observes.
            return responseStr
        }
    }

    /**
     * Hands bizData to the parser; a gateway failure becomes the error, and an expired login logs
     * the user out.
     */
    private class GatewayTransformer : ResponseTransformer() {
        override fun transform(responseData: ResponseData): ResponseData? {
            val result = try {
                // Invalid JSON and a null result from fromJson both end as a GenericError below.
                Gson().fromJson(responseData.getBody(), GatewayResult::class.java)
            } catch (e: Exception) {
                null
            }
            if (result == null) {
                responseData.setError(ApiClient.GenericError())
            } else if (result.isGateWaySuccess()) {
                // On success the downstream parser sees only bizData, or an empty string when the
                // envelope carried none.
                responseData.setBody(result.bizData ?: "")
            } else {
                // The logout happens here, during response handling, before the error reaches the
                // caller.
                if (result.needLogout()) {
                    UserManager.getInstance().logout()
                }
                // A missing code or message becomes an empty string, so setError always receives
                // non-null values.
                responseData.setError(result.resultCode ?: "", result.resultMsg ?: "")
            }
            return responseData
        }
    }
}

/**
 * Each helper adds one of the body's three keys. The id set here is also what the interceptor
 * records as log_id.
 */
fun RequestBuilder.setId(id: String): RequestBuilder = addParam("id", id)

fun RequestBuilder.setParam(param: Any): RequestBuilder = addParam("param", param)

fun RequestBuilder.addParamAppKey(key: String): RequestBuilder = addParam("param_app_key", key)

/**
 * The request goes without the login token.
 */
fun RequestBuilder.ignoreSign(): RequestBuilder = addNullFlag(FLAG_IGNORE_SIGN)
