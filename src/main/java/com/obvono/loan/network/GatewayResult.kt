/*
 * Models the gateway response envelope: a code and message, request and response serial numbers, a
 * response time and a bizData string, all read-only from outside. The companion lists gateway
 * codes as strings. isGateWaySuccess accepts either "GW_0000" or "1". needLogout compares against
 * the bare "2100" and "2200".
 */
package com.obvono.loan.network

/**
 * 网关请求返回值
 */
open class GatewayResult {

    companion object {
        const val GW_0000 = "GW_0000"
        const val GW_0001 = "GW_0001"
        const val GW_0002 = "GW_0002"
        const val GW_0003 = "GW_0003"
        const val GW_0004 = "GW_0004"
        const val GW_0005 = "GW_0005"
        const val GW_0006 = "GW_0006"
        const val GW_0007 = "GW_0007"
        const val GW_0008 = "GW_0008"
        const val GW_0009 = "GW_0009"
        const val GW_9999 = "GW_9999"
        const val GW_00010 = "GW_00010"
        const val GW_00011 = "GW_00011"
        const val GW_00012 = "GW_00012"
        const val GW_00013 = "GW_00013"
        /**
         * These two values carry no GW_ prefix, so a resultCode of exactly "2100" or "2200"
         * matches them.
         */
        const val GW_2100 = "2100"
        const val GW_2200 = "2200"

        const val GW_OK = "1"
    }


    val resultCode: String? = ""           //网关响应码
    val resultMsg: String? = ""            //网关响应描述
    val reqNo: String? = ""                // 请求流水号
    val respNo: String? = ""               // 响应流水号
    val respDate: String? = ""             // 响应时间

    var success = false
        private set

    // 业务数据
    var bizData: String? = null
        private set

    /**
     * A null or empty resultCode gives false, so a default instance does not count as successful.
     */
    fun isGateWaySuccess() = (resultCode == GW_0000 || resultCode == GW_OK)

    //登录失效需要重新登录
    fun needLogout() = resultCode == GW_2100 || resultCode == GW_2200
}
