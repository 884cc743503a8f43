package com.za.runtime.environment

/**
 * @description: 环境配置
 */

interface EnvironmentSettings {

    /**
     * 设置环境
     */
    var env : Environment

    /**
     * 设置url
     */
    fun setUrl(url : String)

    /**
     * 获取url
     */
    fun getUrl() : String?

    /**
     * 设置tag
     */
    fun setTag(tag : String)

    /**
     * 获取tag
     */
    fun getTag() : String?
}
