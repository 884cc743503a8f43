/*
 * A plain getter-and-setter bean holding one session's log entry. It checks nothing, so every
 * field is whatever the caller set, and unset strings and the list stay null. A property-based
 * JSON mapper writes it under these property names, with custom carrying the per-action records.
 */
package com.minofen.liveness.log.model;

import java.util.List;

/**
 * One liveness session in the uploaded log: the device and app, when it ran, its outcome (longType
 * "0" finished detection, "1" stopped before or outside it; content says how) and its actions.
 */
public class LogInfoModel {

    private String deviceId;
    private String osType;
    private String appId;
    private String osVersion;
    private String deviceModel;
    private String appVersion;
    /**
     * Text, like the action timestamps in CustomModel.
     */
    private String timeStamp;
    /**
     * An int, so it reads 0 when never set, unlike the string fields, which read null.
     */
    private int dataSource;
    /**
     * Kept as text, so compare it with "0" or "1" as strings.
     */
    private String longType;
    private String content;
    /**
     * Held by reference: the setter stores the caller's own list, so later changes to that list
     * show up in this entry.
     */
    private List<CustomModel> custom;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getLongType() {
        return longType;
    }

    public void setLongType(String longType) {
        this.longType = longType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<CustomModel> getCustom() {
        return custom;
    }

    public void setCustom(List<CustomModel> custom) {
        this.custom = custom;
    }
}
