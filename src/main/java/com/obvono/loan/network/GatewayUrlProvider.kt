/*
 * Resolves the gateway address anew on every call, so a change of environment takes effect on the
 * next request. The result is an empty string when neither source has a URL.
 */
package com.obvono.loan.network

import com.obvono.loan.router.UrlConfig
import com.za.runtime.RuntimeManager

class GatewayUrlProvider {

    companion object Endpoints {
        /**
         * The URL set for the environment (developer screen) wins over the environment's default.
         */
        fun getGatewayUrl(): String {
            return RuntimeManager.environment.getUrl() ?: UrlConfig.getUrl("url_gateway") ?: ""
        }
    }
}
