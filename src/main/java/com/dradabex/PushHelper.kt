/*
 * Holds the process-wide JPush state: the PushHelper.PushListener set by init, the Application
 * used for registration-ID lookups, and a read-once pending URL slot. init must run before
 * getRegistrationId, because the lookup uses the stored Application. JpushReceiver reads the
 * listener to forward registrations and opened notifications. MainTabActivity takes the pending
 * URL on resume.
 */
package com.dradabex

import android.app.Application
import cn.jpush.android.api.JPushInterface

object PushHelper {

    /**
     * Can only be assigned through init, so every caller shares the listener passed there.
     */
    var listener: PushListener? = null
        private set
    private var pendingUrl: String? = null
    private var application : Application? = null

    /**
     * 初始化
     * @param context 上下文
     * @param debugMode 是否开启调试模式
     */
    fun init(context: Application, debugMode: Boolean, listener: PushListener?) {
        this.listener = listener
        this.application = context
        // 初始化 JPush
        setupJPush(context, debugMode)
        // If JPush already has a cached ID, it is reported at once instead of waiting for the
        // receiver's onRegister callback.
        val id = JPushInterface.getRegistrationID(application)
        if(id.isNullOrEmpty().not() && listener != null){
            listener.onRegistered(id)
        }
    }
    fun getRegistrationId(): String? {
        return JPushInterface.getRegistrationID(application)
    }
    fun setPendingUrl(value: String?) {
        pendingUrl = value
    }
    /**
     * Reads the URL and clears it, so a second call returns null until setPendingUrl runs again.
     */
    fun takePendingUrl(): String? {
        val pendingUrl = pendingUrl
        this.pendingUrl = null
        return pendingUrl
    }

    // JPush 配置
    private fun setupJPush(context: Application, debugMode: Boolean) {
        // 设置调试模式
        JPushInterface.setDebugMode(debugMode)
        // 初始化
        JPushInterface.init(context)
    }

    /**
     * 推送回调接口
     */
    interface PushListener {
        fun onRegistered(registrationId: String)
        fun onMessageReceived(message: String)
    }
}
