/*
 * Receives JPush notification callbacks. When a notification is opened, it reads a contentUrl
 * field from the extras JSON and forwards it to PushUrlDispatcher. Arrival and dismissal only
 * delegate to the base receiver.
 */
package com.obvono.loan.mechanism.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.obvono.loan.tools.Logger;

import org.json.JSONObject;

/**
 * 极光推送信息接收器
 */
public class ZaloanJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onNotifyMessageArrived(Context ctx, NotificationMessage message) {
        super.onNotifyMessageArrived(ctx, message);
    }

    @Override
    public void onNotifyMessageOpened(Context ctx, NotificationMessage message) {
        super.onNotifyMessageOpened(ctx, message);
        try {
            // Null or empty extras skip parsing. Malformed JSON throws JSONException, which is
            // caught below, so a bad payload only prints a stack trace.
            if (!TextUtils.isEmpty(message.notificationExtras)) {
                String notificationExtras = message.notificationExtras;
                JSONObject json = new JSONObject(notificationExtras);
                // optString returns an empty string when the key is missing, and the next check
                // drops that value.
                String contentUrl = json.optString("contentUrl");
                if (!TextUtils.isEmpty(contentUrl)) {
                    Logger.debug("PUSH Receiver: on_push_message_open, url = " + contentUrl);
                    PushUrlDispatcher.getInstance().dispatchUrl(contentUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context ctx, NotificationMessage message) {
        super.onNotifyMessageDismiss(ctx, message);
    }
}
