/*
 * Static helpers that start the Sensors Data analytics SDK and its risk-control module, then send
 * events through the shared SensorsDataAPI instance. The tracking calls all use
 * SensorsDataAPI.sharedInstance(), which initSensors configures, and getStaticProperties reads
 * from the SARiskControlAPI instance that initRiskControl starts. The click and screen helpers
 * build a map of $-prefixed properties and pass it to trackEvent, which converts the map to JSON,
 * sends it and logs what was sent.
 */
package com.obvono.loan.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.risk_control.api.SARiskControlAPI;
import com.obvono.loan.tools.ChannelUtils;
import com.obvono.loan.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据参数收集类
 */

public class AnalyticsTracker {

    public static void initSensors(Application application) {
        final String url;
        // Both sides are the same literal, so the production endpoint is always chosen and the
        // else branch is never reached.
        if ("PRD".equals("PRD")) {
            url = "https://analytics.example/sa?project=app&token=SENSORS_TOKEN_PRD";
        } else {
            url = "https://analytics.example/sa?project=app_test&token=SENSORS_TOKEN_TEST";
        }
        // Any failure during setup is caught and printed, so the exception does not propagate to
        // the caller during startup.
        try {
            SensorsDataAPI.startWithConfigOptions(application, new SAConfigOptions(url));
            // Only app start and app end are auto-tracked; every other event comes from the
            // explicit calls below.
            List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList);
            JSONObject properties = new JSONObject();
            // Registered as a super property, so this fixed channel code is attached to every
            // event tracked afterwards.
            properties.putOpt( "channel_code", "05demo1001");
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initRiskControl(Application application) {
        SARiskControlAPI.RCConfigOptions options = new SARiskControlAPI.RCConfigOptions();
        options.enableTrackAppList(true, true);
        options.enableSensorDetector(false);
        ArrayList<String> propNames = new ArrayList<>();
        propNames.add("is_open_GPS");
        propNames.add("$latitude");
        propNames.add("$longitude");
        // These GPS and location property names are handed to the risk-control collector as ones
        // to ignore.
        options.setIgnoredProperty(propNames);
        SARiskControlAPI.startWithConfigOptions(application, options);
    }

    public static void showWebView(WebView webView) {
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
    }

    @Deprecated
    public static void trackEvent(String event, Map properties) {
        // A null map yields a null JSON object, which is passed to track unchanged and skips the
        // properties log line.
        JSONObject json = toJson(properties);
        SensorsDataAPI.sharedInstance().track(event, json);
        Logger.info("Sensors track event = " + event);
        if (json != null) {
            Logger.info("Sensors track properties = " + json.toString());
        }
    }

    private static JSONObject toJson(Map properties) {
        if (properties != null) {
            return new JSONObject(properties);
        }
        return null;
    }

    public static JSONObject getStaticProperties(Context context) {
        // The risk-control static properties are extended with the JPush registration ID under the
        // key pushId; if the put throws, the object is returned without that key.
        JSONObject props = SARiskControlAPI.sharedInstance().getStaticProperty();
        try {
            props.put("pushId", JPushInterface.getRegistrationID(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }

    public static void trackInstall() {
        try {
            // The packaging channel is sent as DownloadChannel on the install event; any error is
            // printed and ignored.
            String channel = ChannelUtils.getChannel();
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", channel);
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void login(String loginId) {
        SensorsDataAPI.sharedInstance().login(loginId);
    }

    /**
     * 页面点击事件
     * @param element 页面名称
     * @param param 入参
     * @param functionName 功能名称
     */
    @Deprecated
    public static void trackClick(String element, String param, String functionName) {
        // Null or empty arguments are left out rather than sent as empty values, e.g.
        // trackClick("Home", "", "apply") sends only $title=Home and function_name=apply.
        Map properties = new HashMap();
        if (!TextUtils.isEmpty(element)) {
            properties.put("$title", element);
        }
        if (!TextUtils.isEmpty(param)) {
            properties.put("$element_content", param);
        }
        if (!TextUtils.isEmpty(functionName)) {
            properties.put("function_name", functionName);
        }
        trackEvent("$AppClick", properties);
    }

    /**
     * 页面进入进行埋点
     * @param title 页面标题
     */
    @Deprecated
    public static void trackScreen(String title) {
        // An empty or null title still sends $AppViewScreen, just without a $title property.
        Map properties = new HashMap();
        if (!TextUtils.isEmpty(title)) {
            properties.put("$title", title);
        }
        trackEvent("$AppViewScreen", properties);
    }

    /**
     * 页面元素点击事件
     * @param title 页面标题
     * @param content 元素内容（按钮名称）
     * @param element 元素group
     * @param id 元素id
     * @param url 元素绑定的url
     */
    public static void trackElementClick(String title, String content, String element, String id, String url) {
        // Unlike trackClick, there are no emptiness checks here: each of the five keys is put
        // whatever its value.
        Map properties = new HashMap();
        try {
            properties.put("$title", title);
            properties.put("$element_content", content);
            properties.put("$element_id", id);
            properties.put("$element_module", element);
            properties.put("$element_target_url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("$AppClick", properties);
    }
}
