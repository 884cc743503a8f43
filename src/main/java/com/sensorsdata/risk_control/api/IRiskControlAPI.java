package com.sensorsdata.risk_control.api;

import org.json.JSONObject;

/**
 * 设备信息采集
 */
interface IRiskControlAPI {

    /**
     * 获取静态属性
     *
     * @return JSONObject
     */
    JSONObject getStaticProperty();

    /**
     * 获取动态属性
     *
     * @return JSONObject
     */
    JSONObject getDynamicProperty();

    /**
     * 设置 GPS 经纬度，不存在 GPS 对象时先创建
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    void setGPSLocation( double latitude, double longitude);
}
