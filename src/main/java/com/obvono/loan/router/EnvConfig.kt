/*
 * Stores a native-environment flag and a one-time record flag in PreferenceStore, and formats
 * decimals to a given number of places. The formatters return "0" for null or empty input.
 */
package com.obvono.loan.router

import android.text.TextUtils
import com.za.common.util.PreferenceStore
import java.math.BigDecimal

object EnvConfig {

    private var lastValue = ""

    fun isNativeEnv(): Boolean {
        return PreferenceStore.getBoolean("is_native_env")
    }

    fun setNativeEnv(nativeEnv: Boolean) {
        PreferenceStore.putBoolean("is_native_env", nativeEnv)
    }

    fun formatDecimal(decimal: BigDecimal?, n: Int): String {
        // Rounds half up to n places; for example, 2.345 with n=2 gives "2.35".
        return decimal?.setScale(n, BigDecimal.ROUND_HALF_UP)?.toString() ?: "0"
    }

    fun formatDecimal(value: String?, n: Int): String {
        // Null or empty text gives "0". Non-numeric text makes the BigDecimal constructor throw
        // NumberFormatException.
        if (TextUtils.isEmpty(value)) return "0"

        val decimal = BigDecimal(value!!)
        return formatDecimal(decimal, n)
    }

    class EnvSettingRecord {
        private val recordKey = "env_setting_record"
        private var recorded = false

        fun markRecorded() {
            // The cached flag limits each instance to one write. readRecorded refreshes that cache
            // from the store.
            if (recorded) return
            PreferenceStore.putBoolean(recordKey, true)
            recorded = true
        }

        fun readRecorded(): Boolean {
            recorded = PreferenceStore.getBoolean(recordKey)
            return recorded
        }
    }

    val recordStore = EnvSettingRecord()
}
