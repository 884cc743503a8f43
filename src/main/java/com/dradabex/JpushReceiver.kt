/*
 * Connects JPush events to the app's PushHelper listener. A registration ID from JPush is passed
 * straight to the listener. When a notification is opened, its msgId is reported back to JPush,
 * and its extras are handed to the listener on the main thread. Any exception in the open path is
 * printed and swallowed.
 */
package com.dradabex

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class JpushReceiver : JPushMessageReceiver() {
    /**
     * Bound to the main looper, so onMessageReceived always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onRegister(context: Context, registrationId: String) {
        PushHelper.listener?.onRegistered(registrationId)
    }

    override fun onNotifyMessageOpened(
        context: Context,
        notificationMessage: NotificationMessage
    ) {
        super.onNotifyMessageOpened(context, notificationMessage)
        try {
            JPushInterface.reportNotificationOpened(context, notificationMessage.msgId)
            // 获取消息中的自定义参数
            val extras = notificationMessage.notificationExtras
            if (PushHelper.listener != null) {
                handler.post {
                    // The listener is read again when the post runs, so nothing is delivered if it
                    // has been cleared by then.
                    PushHelper.listener?.onMessageReceived(extras)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
