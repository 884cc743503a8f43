/*
 * Reads and writes boolean flags in the app's default SharedPreferences, which are opened once
 * from RuntimeManager.application when the object is first used.
 */
package com.za.common.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.za.runtime.RuntimeManager

object PreferenceStore {

    private val prefs: SharedPreferences

    init {

        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeManager.application)

    }

    /**
     * 获取boolean值
     */
    fun getBoolean(key: String): Boolean {

        // A key that was never stored reads as false.
        return prefs.getBoolean(key, false)

    }


    /**
     * 存入boolean值
     */
    fun putBoolean(key: String, value: Boolean) {
        // apply() saves in the background without blocking the caller.
        prefs.edit().putBoolean(key, value).apply()

    }


}
