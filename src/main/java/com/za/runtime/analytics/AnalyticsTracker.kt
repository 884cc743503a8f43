package com.za.runtime.analytics

import org.json.JSONObject

/**
 * @description: 统计内容的抽象
 */
interface AnalyticsTracker {
    /**
     * 锚点
     * @param pageName String
     */
    fun onPageView(pageName : String)

    /**
     * 事件
     * @param eventName String
     * @param pageName String
     */
    fun onEventWithPageName(eventName : String, pageName: String)

    /**
     * 点击（按钮、跳转、弹窗等）
     * @param pageName String
     * @param content String
     * @param extra JSONObject?
     */
    fun onClick(pageName: String, content : String, extra : JSONObject?)

    /**
     * 通用统计事件
     * @param eventName String
     * @param properties JSONObject
     */
    fun onEvent(eventName : String, properties : JSONObject)
}
