/*
 * Static helpers that return the host's version name from the package manager and the Base64 text
 * of a byte array.
 */
package com.minofen.liveness.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

public class ConUtil {

    /**
     * The host app's version name, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; the version name is part of the basic info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Base64 without line breaks; null stays null.
     */
    public static String byteToBase64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
