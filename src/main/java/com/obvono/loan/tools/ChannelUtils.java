/*
 * Looks the channel up at most until it is found, keeps it in a static field, and returns an empty
 * string while it is absent.
 */
package com.obvono.loan.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obvono.loan.app.BaseApplication;

/**
 * The distribution channel, read from the manifest meta-data "CHANNEL".
 */
public class ChannelUtils {

    private static String channel;

    public static String getChannel() {
        // Only a found value is cached. If the lookup throws or the key is missing, channel stays
        // null and the next call tries again.
        if (channel == null) {
            try {
                Context context = BaseApplication.getContext();
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel == null ? "" : channel;
    }
}
