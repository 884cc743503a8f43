package cn.jpush.android.api;

import android.content.Context;

// Stand-in for the push service's client API (the push service is not reachable here): without the
// service no device is registered, so the registration id stays empty, and opens are reported to no one.
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing in this stub, unlike JPush, whose init starts its push service.
     */
    public static void init(Context context) {
    }

    /**
     * Empty until the service has registered the device, which never happens here.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
    }
}
