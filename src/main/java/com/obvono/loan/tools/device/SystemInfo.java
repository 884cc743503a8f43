/*
 * Reports the platform API level and the default locale's language tag as strings, read again on
 * every call.
 */
package com.obvono.loan.tools.device;

import android.os.Build;

import java.util.Locale;

public class SystemInfo {

    /**
     * The API level, e.g. "29".
     */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The system language tag, e.g. "zh-CN".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
