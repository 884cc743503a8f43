/*
 * Formats times as text. A new SimpleDateFormat is built on each call, so no formatter instance is
 * shared between calls or threads.
 */
package com.sensorsdata.risk_control.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String formatTime(long millis, String pattern) {
        // The caller's pattern is used with the default locale; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The analytics date form, e.g. 2020-01-02 03:04:05.006.
     */
    public static String formatDate(Date date, Locale locale) {
        return new SimpleDateFormat(DATE_FORMAT, locale).format(date);
    }
}
