package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

// Stand-in for the push client's message receiver: the push service would deliver registration and
// notification events to these callbacks. No service runs here, so nothing arrives.
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * In this stub every broadcast is dropped, whereas JPush's receiver dispatches it to the
     * callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }
}
