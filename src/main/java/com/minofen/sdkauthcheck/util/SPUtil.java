/*
 * Static helpers over one private SharedPreferences file. AuthHelper stores and reads the access
 * token under KEY_TOKEN. Each call looks the file up again, and every write uses commit, which
 * writes to disk before returning.
 */
package com.minofen.sdkauthcheck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    public static final String KEY_TOKEN = "KEY_TOKEN";

    private static final String FILE_NAME = "ZA_SDK_AUTH_CHECK";

    public static void saveData(Context context, String key, Object data) {
        // Dispatch goes by the boxed class's simple name, so a type outside these five (for
        // example a Double) writes nothing, though commit still runs. A null data throws from
        // getClass before anything is written.
        String type = data.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) data);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) data);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) data);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) data);
        }

        // commit reports success as a boolean, and this return value is ignored.
        editor.commit();
    }

    /**
     * Same write as saveData with a String, without the type dispatch.
     */
    public static void saveStringData(Context context, String key, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static String getStringData(Context context, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // def is returned only when the key is absent, so AuthHelper's "" default means no token
        // is stored.
        return sharedPreferences.getString(key, def);
    }

    public static Integer getIntegerData(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Unlike the other getters there is no caller default: a missing key yields 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static Float getFloatData(Context context, String key, Float def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // def is unboxed for the platform call, and the result is boxed again.
        return sharedPreferences.getFloat(key, def);
    }

    public static Boolean getBooleanData(Context context, String key, Boolean def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    public static Long getLongData(Context context, String key, Long def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, def);
    }
}
