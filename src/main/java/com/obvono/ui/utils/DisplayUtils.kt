/*
 * Converts dp lengths to rounded pixel counts with the application's display metrics. It also
 * reports screen width from the system display metrics, which are cached after the first read.
 */
package com.obvono.ui.utils

import android.app.Application
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import com.za.runtime.RuntimeManager

class DisplayUtils {

    companion object {
        private var metrics: DisplayMetrics? = null

        private val application: Application? = RuntimeManager.application

        fun dpToPx(dp: Float): Int {
            // The added 0.5 rounds to the nearest pixel before truncation: 0.5dp at density 3.0
            // maps to 1.5, and 1.5 plus 0.5 gives 2 px.
            return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    application?.resources?.displayMetrics) + 0.5f).toInt()
        }

        fun getScreenWidth(): Int {
            val metrics = ensureMetrics()
            return if (metrics != null) ensureMetrics()?.widthPixels ?: 0 else 0
        }
        private fun ensureMetrics(): DisplayMetrics? {
            if (metrics == null) {
                metrics = Resources.getSystem().displayMetrics
            }

            return metrics
        }
    }
}
