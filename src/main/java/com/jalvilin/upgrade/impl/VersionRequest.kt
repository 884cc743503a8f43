/*
 * Queries the version service for this app and turns its JSON reply into an
 * UpgradeRequest.VersionInfo. requestUpgrade builds a parameter map, serialises it to a JSON
 * string inside the body, and posts it to a base URL picked by the runtime environment. The
 * success listener parses the reply and the error listener reports null, so the caller's Callback
 * receives either version info or null.
 */
package com.jalvilin.upgrade.impl

import com.jalvilin.upgrade.core.UpgradeRequest
import com.za.common.util.AppUtils
import com.za.common.util.JsonUtils
import com.za.network.http.ApiClient
import com.za.network.http.Options
import com.za.network.http.RequestBuilderFactory
import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment
import org.json.JSONObject

class VersionRequest(private val code: String, private val marketChannel: String?) :
    UpgradeRequest() {

    override fun requestUpgrade(callback: Callback) {
        val param = HashMap<String, String?>().apply {
            put("appChannel", code)
            put("platform", "android")
            put("versionCode", AppUtils.getVersionCode(RuntimeManager.application))
            put("mobile", RuntimeManager.account.mobile)
            // Falls back from the constructor's channel to RuntimeManager.tag, then to an empty
            // string.
            put("marketingChannel", marketChannel ?: RuntimeManager.tag ?: "")
        }
        val bodyParam = HashMap<String, Any>().apply {
            put("id", "noahMessageAPI.queryVersionInfo")
            // The inner map is sent as a JSON string under param, not as a nested object.
            put("param", JsonUtils.toJson(param))
        }

        RequestBuilderFactory(Options().setDebug(RuntimeManager.environment.env == Environment.DEV))
            .build()
            .setBaseUrl(getBaseUrl())
            .setPath("/apiAction.do")
            .addParams(bodyParam)
            .setSuccessCallback(VersionResponseListener(callback))
            .setErrorCallback(VersionErrorListener(callback))
            .postJson()
    }

    private fun getBaseUrl(): String {
        // Any environment other than the three listed uses the production host.
        return when (RuntimeManager.environment.env) {
            Environment.PRD -> "https://cms-prd.example"
            Environment.UAT -> "https://cms-uat.example"
            Environment.DEV -> "http://cms-dev.example/cms"
            else -> "https://cms-prd.example"
        }
    }

    class VersionResponseListener(val callback: Callback?) : ApiClient.DataParser<String>() {

        override fun onData(data: String?, header: ApiClient.ResponseHeaders) {
            // 解析JSON,得到版本信息
            val json = JSONObject(data)
            try {
                val version = json.optJSONObject("data")?.optJSONObject("version")
                val versionCode = version?.optString("versionCode")
                val versionName = version?.optString("versionName")
                val desc = version?.optString("versionInfo")
                val downloadUrl = version?.optString("downUrl")
                val md5 = version?.optString("md5Verify")
                val forceStatus = version?.optInt("forceStatus")
                // forceStatus 3, or a missing download URL or checksum, means no upgrade is
                // offered; optString returns an empty string for absent keys, so isNullOrEmpty
                // catches those too.
                if (forceStatus == 3 || downloadUrl.isNullOrEmpty() || md5.isNullOrEmpty()) {
                    callback?.onResult(null)
                    return
                }

                // Example: forceStatus 1 gives force true and a force dialog; forceStatus 2 gives
                // force false and upgradeType 2. An absent forceStatus reads as 0 from optInt.
                val info = UpgradeRequest.VersionInfo(
                    force = forceStatus == 1,
                    upgradeType = forceStatus ?: -1,
                    downloadUrl = downloadUrl,
                    versionName = versionName,
                    versionCode = versionCode,
                    desc = desc,
                    md5 = md5
                )

                callback?.onResult(info)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class VersionErrorListener(val callback: Callback?) : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
            callback?.onResult(null)
        }
    }

}
