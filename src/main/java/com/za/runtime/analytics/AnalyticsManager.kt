/*
 * Holds the AnalyticsTracker installed through RuntimeManager in a lazily built, synchronized
 * singleton. Until a non-null tracker is set, getTracker returns DefaultAnalytics, whose methods
 * only write a debug log, so tracking calls made before setup are dropped rather than failing.
 */
package com.za.runtime.analytics

import android.util.Log
import org.json.JSONObject

class AnalyticsManager private constructor() {
    private var tracker: AnalyticsTracker? = null

    fun setTracker(tracker: AnalyticsTracker?) {
        if (tracker != null) {
            this.tracker = tracker
        }
    }

    fun getTracker(): AnalyticsTracker {
        // While no tracker is set, each call builds a new DefaultAnalytics; it keeps no state, so
        // this costs nothing observable.
        return tracker ?: DefaultAnalytics()
    }

    companion object {
        internal val instance: AnalyticsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AnalyticsManager() }
    }

    class DefaultAnalytics : AnalyticsTracker{
        override fun onEvent(eventName: String, properties: JSONObject) {
            Log.d("runtime", "onEvent no impl.")
        }

        override fun onEventWithPageName(eventName: String, pageName: String) {
            Log.d("runtime", "onEventWithPageName no impl.")
        }

        override fun onClick(pageName: String, content: String, extra: JSONObject?) {
            Log.d("runtime", "onClick no impl.")
        }

        override fun onPageView(pageName: String) {
            Log.d("runtime", "onPageName no impl.")
        }
    }
}
