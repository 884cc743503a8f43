/*
 * Stores and reads string values in one private preferences file named shared_data, using the
 * context captured when the class loads. Writes go through a nested helper that calls apply by
 * reflection when the editor has it, and falls back to commit otherwise.
 */
package com.obvono.loan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvono.loan.app.BaseApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesHelper {

    /**
     * Read once at class load, so BaseApplication must already hold its context before this class
     * is first touched.
     */
    private static Context context = BaseApplication.getContext();

    public static void putString(String key, String value) {
        // Empty keys and null values are ignored rather than stored; an entry is deleted only
        // through removeString.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("shared_data", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        ApplyCompat.applyOrCommit(editor);
    }

    public static String getString(String key) {
        // A missing key yields an empty string, never null.
        return context.getSharedPreferences("shared_data",
                Context.MODE_PRIVATE).getString(key, "");
    }

    public static void removeString(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("shared_data", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        ApplyCompat.applyOrCommit(editor);
    }

    private static class ApplyCompat {

        /**
         * Looked up once; null means the editor class has no public apply method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }

            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            } catch (InvocationTargetException unused) {
                // fall through
            }

            // Reached when apply is absent or its reflective call throws, so the write still
            // happens through a synchronous commit.
            editor.commit();
        }

    }

}
