@file:JvmName("ClickTracker")

package com.obvono.loan.tools.analytics

import com.za.runtime.analytics.AnalyticsTracker
import org.json.JSONObject

/**
 * 记录按钮点击事件的便捷方法
 * @param pageName 页面名称
 * @param content 按钮名称
 * @param functionName 功能名称
 */
fun AnalyticsTracker.trackElementClick(
    pageName: String,
    content: String,
    functionName: String
) {
    val properties = JSONObject()
    // If put fails, the click is still reported, only without function_name.
    try {
        properties.put("function_name", functionName)
    } catch (e: Exception) {
        // ignore
    }
    onClick(pageName, content, properties)
}
