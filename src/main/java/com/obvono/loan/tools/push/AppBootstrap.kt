/*
 * Wires push notifications at startup. init registers a PushHelper listener and an account
 * listener, and both upload the push registration ID through saveRegistrationId. The ID is sent
 * when push registration reports it and again after each successful login, so the same ID can be
 * uploaded more than once. Incoming push payloads are parsed for a contentUrl. That URL is kept as
 * the pending URL and is opened at once unless the environment is native.
 */
package com.obvono.loan.tools.push

import android.app.Application
import android.text.TextUtils
import com.za.network.http.ApiClient
import com.za.runtime.RuntimeManager
import com.za.runtime.account.AccountWrapper
import com.dradabex.PushHelper
import com.obvono.loan.account.UserManager
import com.obvono.loan.mechanism.JumpManager
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.router.EnvConfig
import com.obvono.ui.utils.ZaxdLog
import org.json.JSONObject

/**
 * App 启动初始化工具类
 *
 * - [init]  → 注册推送回调（推送消息跳转 + 登录后上报注册ID）
 */
object AppBootstrap {

    private const val PARAM_AURORA_REGISTER_ID = "auroraRegisterId"

    fun init(app: Application) {
        // ── 推送初始化 ────────────────────────────────────────────────
        PushHelper.init(
            app,
            false,
            object : PushHelper.PushListener {

                override fun onRegistered(regID: String) {
                    saveRegistrationId(regID)
                }

                override fun onMessageReceived(pushData: String) {
                    try {
                        // optString yields an empty string when contentUrl is absent, so such
                        // messages are skipped. A payload that is not valid JSON throws, and the
                        // exception is only printed.
                        val url = JSONObject(pushData).optString("contentUrl")
                        if (!TextUtils.isEmpty(url)) {
                            PushHelper.setPendingUrl(url)
                            if (!EnvConfig.isNativeEnv()) {
                                JumpManager.getInstance().openNativeUrl(RuntimeManager.application, url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )

        // ── 登录成功后上报注册 ID ─────────────────────────────────────
        UserManager.getInstance().addListener(object : AccountWrapper.AccountListener {
            override fun onLoginSuccess() {
                val registrationId = PushHelper.getRegistrationId()
                if (!registrationId.isNullOrEmpty()) {
                    saveRegistrationId(registrationId!!)
                }
            }

            override fun onLoginFailure() {}

            override fun onLogout() {}
        })
    }

    private fun saveRegistrationId(registrationId: String) {
        // Builds the request body as {id: userExternalAPI.saveExternalInfo, param:
        // {auroraRegisterId: <ID>}}. A failed upload is only logged through ZaxdLog.
        val param = HashMap<String, String>()
        param[PARAM_AURORA_REGISTER_ID] = registrationId

        val map = HashMap<String, Any>()
        map["param"] = param
        map["id"] = "userExternalAPI.saveExternalInfo"

        NetworkClient.getInstance()
            .addParam("param_app_key", "zadpreloan.apiaction.app")
            .setErrorCallback(object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, responseHeaders: ApiClient.ResponseHeaders?) {
                    ZaxdLog.error(error.message)
                }
            })
            .addParams(map)
            .postJson()
    }
}
