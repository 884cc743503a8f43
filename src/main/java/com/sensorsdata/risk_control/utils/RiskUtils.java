package com.sensorsdata.risk_control.utils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.sensorsdata.risk_control.api.SARiskControlAPI;
import com.sensorsdata.risk_control.sensor.SensorsDataSensorDetector;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RiskUtils {

    private static String TAG = "RiskUtils";

    /**
     * 将 activity 的基础信息合并到 JSONObject
     *
     * @param properties 目标 properties
     * @param activity   Activity
     */
    public static void mergeScreenNameAndTitleFromActivity(JSONObject properties, Activity activity) {
        // Null arguments are a no-op, and every exception is swallowed, so the caller gets no
        // signal of a partial merge.
        try {
            if (activity == null || properties == null) {
                return;
            }
            // This is written before any title lookup, so it survives a failure in the steps
            // below.
            properties.put("$screen_name", activity.getClass().getCanonicalName());
            String activityTitle = null;
            if (!TextUtils.isEmpty(activity.getTitle())) {
                activityTitle = activity.getTitle().toString();
            }
            // getActionBar exists only from API 11 on. A non-empty ActionBar or Toolbar title
            // replaces the activity title taken above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String toolbarTitle = getToolbarTitle(activity);
                if (!TextUtils.isEmpty(toolbarTitle)) {
                    activityTitle = toolbarTitle;
                }
            }
            // This falls back to the manifest label. getActivityInfo can throw
            // NameNotFoundException; the outer catch then leaves $title unset, but $screen_name is
            // already written.
            if (TextUtils.isEmpty(activityTitle)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    activityTitle = packageManager.getActivityInfo(activity.getComponentName(), 0).loadLabel(packageManager).toString();
                }
            }
            if (!TextUtils.isEmpty(activityTitle)) {
                properties.put("$title", activityTitle);
            }
        } catch (Exception ignored) {
            // Do Nothing
        }
    }

    /**
     * 检查当前应用是否有权限
     *
     * @param context    Context
     * @param permission 权限  Manifest.permission.ACCESS_COARSE_LOCATION
     * @return true 已授权，或无法检查
     */
    public static boolean checkHasPermission(Context context, String permission) {
        // A missing ContextCompat class, or any reflection failure below, makes this return true,
        // so true means "granted or could not be checked". Only a successful call that returns
        // something other than PERMISSION_GRANTED gives false.
        Class<?> contextCompat = null;
        try {
            contextCompat = Class.forName("androidx.core.content.ContextCompat");
        } catch (Exception ignored) {
            // Do Nothing
        }
        if (contextCompat == null) {
            try {
                contextCompat = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception ignored) {
                // Do Nothing
            }
        }

        if (contextCompat == null) {
            return true;
        } else {
            int result;
            try {
                Method checkSelfPermission = contextCompat.getMethod("checkSelfPermission", Context.class, String.class);
                // checkSelfPermission is static, so the receiver is null; the boxed Integer result
                // is unboxed by the cast.
                result = (int) checkSelfPermission.invoke(null, context, permission);
            } catch (Exception e) {
                return true;
            }

            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 获取 ActionBar / Toolbar 的标题
     *
     * @param activity activity
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static String getToolbarTitle(Activity activity) {
        try {
            //AssistActivity 特殊处理
            if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    return activity.getTitle().toString();
                }
                return null;
            }
            ActionBar actionBar = activity.getActionBar();
            // When a framework ActionBar exists but its title is empty, this returns null without
            // trying the support action bar.
            if (actionBar != null) {
                if (!TextUtils.isEmpty(actionBar.getTitle())) {
                    return actionBar.getTitle().toString();
                }
            } else {
                //获取 supportActionBar
                Class<?> appCompatActivityClass = compatActivity();
                // Reflection avoids a compile-time dependency on appcompat. The isInstance check
                // ensures getSupportActionBar exists before it is looked up on the runtime class.
                if (appCompatActivityClass != null && appCompatActivityClass.isInstance(activity)) {
                    Method getSupportActionBar = activity.getClass().getMethod("getSupportActionBar");
                    Object supportActionBar = getSupportActionBar.invoke(activity);
                    if (supportActionBar != null) {
                        Method getTitle = supportActionBar.getClass().getMethod("getTitle");
                        // A title that is not a CharSequence throws ClassCastException, which is
                        // caught and yields null.
                        CharSequence charSequence = (CharSequence) getTitle.invoke(supportActionBar);
                        if (charSequence != null) {
                            return charSequence.toString();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Do Nothing
        }

        return null;
    }

    /**
     * Returns null when appcompat is not on the classpath; callers must check for null before
     * isInstance.
     */
    private static Class<?> compatActivity() {
        Class<?> appCompatActivityClass = null;
        try {
            appCompatActivityClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (Exception ignored) {
            // Do Nothing
        }
        if (appCompatActivityClass == null) {
            try {
                appCompatActivityClass = Class.forName("android.support.v7.app.AppCompatActivity");
            } catch (Exception ignored) {
                // Do Nothing
            }
        }
        return appCompatActivityClass;
    }

    /**
     * 合并静态事件属性
     *
     * @param context          Context
     * @param enableAppList    app_list 是否启用
     * @param isIncludeSysApps app_list 是否包含系统应用
     * @param excludes         去除的属性
     */
    public static JSONObject mergeStaticDeviceProperty(Context context, boolean enableAppList, boolean isIncludeSysApps, List<String> excludes) {
        JSONObject properties = new JSONObject();
        // A single try covers every key. An exception from any helper stops all later keys, and
        // the partly filled object is returned, never null.
        try {
            if (checkProperty("$device_id", excludes)) {
                properties.put("$device_id", DeviceInfoHelper.getDeviceId(context));
            }


            if (checkProperty("AndroidId", excludes)) {
                properties.put("AndroidId", DeviceInfoHelper.getAndroidID(context));
            }

            if (checkProperty("$model", excludes)) {
                properties.put("$model", DeviceInfoHelper.getDeviceModel());
            }


            if (checkProperty("$manufacturer", excludes)) {
                properties.put("$manufacturer", DeviceInfoHelper.getDeviceBrand());
            }


            if (checkProperty("phone_memory_space", excludes)) {
                properties.put("phone_memory_space", DeviceInfoHelper.getDeviceMemory(context));
            }


            if (checkProperty("phone_storage_space", excludes)) {
                properties.put("phone_storage_space", DeviceInfoHelper.getInternalMemorySize());

            }

            if (checkProperty("finger_print", excludes)) {
                properties.put("finger_print", DeviceInfoHelper.getFingerPrint());

            }
            if (checkProperty("serial", excludes)) {
                properties.put("serial", DeviceInfoHelper.getSerial(context));

            }
            if (checkProperty("cpu_architecture", excludes)) {
                properties.put("cpu_architecture", DeviceInfoHelper.getCpuArchitecture());
            }

            if (checkProperty("cpu_processor_num", excludes)) {
                properties.put("cpu_processor_num", DeviceInfoHelper.getCpuProNumber());
            }

            if (checkProperty("cpu_maxfreq", excludes)) {
                properties.put("cpu_maxfreq", DeviceInfoHelper.getCpuMaxFrep());
            }
            if (checkProperty("cpu_minfreq", excludes)) {
                properties.put("cpu_minfreq", DeviceInfoHelper.getCpuMinFrep());

            }

            if (checkProperty("cpu_hardware", excludes)) {
                properties.put("cpu_hardware", DeviceInfoHelper.getCpuHardware());

            }
            if (checkProperty("cpu_manufacturer", excludes)) {
                properties.put("cpu_manufacturer", DeviceInfoHelper.getCpuManufacturer());

            }
            if (checkProperty("cpu_serial", excludes)) {
                properties.put("cpu_serial", DeviceInfoHelper.getCPUSerial());

            }
            if (checkProperty("$os_version", excludes)) {
                properties.put("$os_version", DeviceInfoHelper.getOSVersion());

            }

            if (checkProperty("$os", excludes)) {
                properties.put("$os", DeviceInfoHelper.getOS());

            }
            if (checkProperty("os_version_int", excludes)) {
                properties.put("os_version_int", DeviceInfoHelper.getOSCode());

            }

            if (checkProperty("whether_the_simulator", excludes)) {
                properties.put("whether_the_simulator", DeviceInfoHelper.isEmulator(context));

            }
            if (checkProperty("whether_root_or_prison_break", excludes)) {
                properties.put("whether_root_or_prison_break", DeviceInfoHelper.isRootDevice());

            }
            if (checkProperty("app_name", excludes)) {
                properties.put("app_name", DeviceInfoHelper.getAppName(context));

            }
            if (checkProperty("app_package_name", excludes)) {
                properties.put("app_package_name", DeviceInfoHelper.getPackageName(context));

            }
            if (checkProperty("$app_version", excludes)) {
                properties.put("$app_version", DeviceInfoHelper.getAppVersion(context));

            }
            // app_list needs both the flag and the key being absent from excludes; excludes alone
            // cannot turn it on.
            if (enableAppList) {
                if (checkProperty("app_list", excludes)) {
                    properties.put("app_list", DeviceInfoHelper.getInstallApps(context, isIncludeSysApps));

                }
            }
        } catch (Exception ignored) {
            // Do Nothing
        }
        return properties;
    }

    /**
     * 合并动态事件属性
     *
     * @param context  Context
     * @param detector SensorsDataSensorDetector
     * @param excludes 去除的属性
     */
    public static JSONObject mergeDynamicDeviceProperty(Context context, SensorsDataSensorDetector detector, List<String> excludes) {
        JSONObject properties = new JSONObject();

        // This has the same single-try rule as the static set: one failing helper drops every key
        // after it.
        try {
            //添加lib 版本号
            if (checkProperty("riskcontrol_lib_version", excludes)) {
                // The library's own version constant, not read from build metadata.
                properties.put("riskcontrol_lib_version", SARiskControlAPI.VERSION);
            }

            if (checkProperty("battery_capacity", excludes)) {
                properties.put("battery_capacity", DeviceInfoHelper.getMaxBattery(context));

            }
            if (checkProperty("blue_Mac", excludes)) {
                properties.put("blue_Mac", DeviceInfoHelper.getBluetoothAddress(context));

            }
            if (checkProperty("is_usb", excludes)) {
                properties.put("is_usb", DeviceInfoHelper.isUsbDebugMode(context));

            }
            if (checkProperty("cpu_curfreq", excludes)) {
                properties.put("cpu_curfreq", DeviceInfoHelper.getCpuCurrFrep());

            }
            if (checkProperty("whether_sim_card_is_inserted", excludes)) {
                properties.put("whether_sim_card_is_inserted", DeviceInfoHelper.isSIMStateReady(context));

            }
            if (checkProperty("serial_number", excludes)) {
                properties.put("serial_number", DeviceInfoHelper.getSIMSerialNumber(context));

            }
            if (checkProperty("sim_imsi", excludes)) {
                properties.put("sim_imsi", DeviceInfoHelper.getSIMIMSI(context));

            }

            if (checkProperty("is_charging", excludes)) {
                properties.put("is_charging", DeviceInfoHelper.getBatteryState(context));

            }
            if (checkProperty("dump_energy", excludes)) {
                properties.put("dump_energy", DeviceInfoHelper.getSOC(context));

            }

            if (checkProperty("screen_brightness", excludes)) {
                properties.put("screen_brightness", DeviceInfoHelper.getScreenBrightness(context));

            }
            if (checkProperty("phone_memory_occupancy", excludes)) {
                properties.put("phone_memory_occupancy", DeviceInfoHelper.getMemoryUsage(context));

            }
            if (checkProperty("phone_storage_space_occupancy", excludes)) {
                properties.put("phone_storage_space_occupancy", DeviceInfoHelper.getInternalMemoryUsage());

            }
            if (checkProperty("is_headphones_attached", excludes)) {
                properties.put("is_headphones_attached", DeviceInfoHelper.isHeadphonesAttach(context));
            }

            if (checkProperty("time_zone", excludes)) {
                properties.put("time_zone", DeviceInfoHelper.getTimeZone());

            }
            if (checkProperty("os_country", excludes)) {
                properties.put("os_country", DeviceInfoHelper.getOSCountry());
            }

            if (checkProperty("os_language", excludes)) {
                properties.put("os_language", DeviceInfoHelper.getOSLanguage());
            }
            if (checkProperty("user_agent", excludes)) {
                properties.put("user_agent", DeviceInfoHelper.getUserAgent(context));
            }
            if (checkProperty("is_open_GPS", excludes)) {
                properties.put("is_open_GPS", DeviceInfoHelper.isGPSOpen(context));
            }


            if (checkProperty("$wifi", excludes)) {
                properties.put("$wifi", DeviceInfoHelper.isWifiConnect(context));
            }


            if (checkProperty("$network_type", excludes)) {
                properties.put("$network_type", DeviceInfoHelper.networkType(context));
            }
            if (checkProperty("bssid", excludes)) {
                properties.put("bssid", DeviceInfoHelper.getWIFIMAC(context));
            }
            if (checkProperty("ssid", excludes)) {
                properties.put("ssid", DeviceInfoHelper.getWIFIName(context));
            }


            if (checkProperty("ethIp", excludes)) {
                properties.put("ethIp", DeviceInfoHelper.getIpAddress(context));
            }

            if (checkProperty("proxyIp", excludes)) {
                properties.put("proxyIp", DeviceInfoHelper.getWifiProxyIP(context));
            }

            if (checkProperty("is_proxy", excludes)) {
                properties.put("is_proxy", DeviceInfoHelper.isWifiProxy(context));
            }

            // The sensor keys are added only when a detector is given. A null detector silently
            // omits them even if they are not excluded.
            if (detector != null) {
                if (checkProperty("light_feeling", excludes)) {
                    properties.put("light_feeling", detector.getLightLux());

                }

                if (checkProperty("slope_angle", excludes)) {
                    properties.put("slope_angle", detector.getSlopeAngle());
                }
                if (checkProperty("slope_dimension", excludes)) {
                    properties.put("slope_dimension", detector.getSlopeDimension());

                }
            }
        } catch (Exception ignored) {
            // Do Nothing
        }
        return properties;
    }

    private static boolean checkProperty(String property, List<String> excludes) {
        // Null or empty excludes means every property is collected.
        if (excludes == null || excludes.size() == 0) {
            return true;
        }
        // Matching is exact and case-sensitive through equals, so "blue_mac" would not exclude
        // "blue_Mac".
        return !excludes.contains(property);
    }

    /**
     * 将 source 合并到 dest
     *
     * @param source 源数据
     * @param dest   目标数据
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) {
        // A null source throws inside the try, and nothing is merged. An exception part way
        // through leaves dest partly updated.
        try {
            Iterator<String> superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = superPropertiesIterator.next();
                Object value = source.get(key);
                // Date values are turned into strings using Locale.CHINA, except under "$time",
                // which stays a Date. Keys already present in dest are overwritten by source.
                if (value instanceof Date && !"$time".equals(key)) {
                    //$time 为特殊属性，内部为 Date 类型，不需要转化
                    dest.put(key, DateFormatUtils.formatDate((Date) value, Locale.CHINA));
                } else {
                    dest.put(key, value);
                }
            }
        } catch (Exception ex) {
            //ignored
        }
    }
}
