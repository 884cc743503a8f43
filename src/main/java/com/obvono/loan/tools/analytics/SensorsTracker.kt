/*
 * Adapts AnalyticsTracker calls to the Sensors SDK. Each method builds a JSONObject of properties
 * and ends in onEvent, which passes the event name and properties to
 * SensorsDataAPI.sharedInstance().track. Page names travel as the $title property. Clicks are sent
 * under the fixed name $AppClick and page views under $AppViewScreen.
 */
package com.obvono.loan.tools.analytics

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.za.runtime.analytics.AnalyticsTracker
import org.json.JSONObject

/**
 * 神策分析适配器
 *
 * 将 AnalyticsTracker 接口的调用转发到神策 SDK
 */
class SensorsTracker : AnalyticsTracker {

    override fun onEvent(eventName: String, properties: JSONObject) {
        // 直接上报事件，不需要修改内容
        SensorsDataAPI.sharedInstance().track(eventName, properties)
    }

    override fun onEventWithPageName(eventName: String, pageName: String) {
        // 将 pageName 作为 $title 属性上报
        val properties = JSONObject()
        try {
            properties.put("\$title", pageName)
        } catch (e: Exception) {
            // ignore
        }
        onEvent(eventName, properties)
    }

    /**
     * A non-null properties object from the caller is written into directly. Its other keys, such
     * as function_name from trackElementClick, are kept, but any $title or $element_content it
     * already held is overwritten.
     */
    override fun onClick(pageName: String, content: String, properties: JSONObject?) {
        // 构建 $AppClick 事件的 properties
        val clickProperties = properties ?: JSONObject()
        try {
            clickProperties.put("\$title", pageName)
            clickProperties.put("\$element_content", content)
        } catch (e: Exception) {
            // ignore
        }
        onEvent("\$AppClick", clickProperties)
    }

    override fun onPageView(pageName: String) {
        // 构建 $AppViewScreen 事件的 properties
        val properties = JSONObject()
        try {
            properties.put("\$title", pageName)
        } catch (e: Exception) {
            // ignore
        }

        // 触发页面浏览事件
        trackScreenView(properties)
    }

    fun trackScreenView(properties: JSONObject) {
        onEvent("\$AppViewScreen", properties)
    }
}
