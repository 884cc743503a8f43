/*
 * Collects device, app and screen facts into JSONObject property maps for event reporting. It uses
 * reflection to reach optional AndroidX or support-library classes without a compile-time
 * dependency on them. Callers request either a static or a dynamic property set. Each builds a
 * fresh JSONObject, asks checkProperty about every key against a caller's exclusion list, and
 * calls one DeviceInfoHelper method per allowed key. mergeScreenNameAndTitleFromActivity and
 * mergeJSONObject instead write into an object the caller supplies. Every public method swallows
 * exceptions, so callers get partial results instead of failures.
 */
package com.sensorsdata.risk_control.utils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.sensorsdata.risk_control.api.RCProperty;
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
        try {
            // Both inputs are required; a null for either leaves properties untouched rather than
            // throwing.
            if (activity == null || properties == null) {
                return;
            }
            // The class name is written first and unconditionally, so if a later title lookup
            // throws, the object still carries $screen_name but no $title.
            properties.put("$screen_name", activity.getClass().getCanonicalName());
            String activityTitle = null;
            // The title is chosen in steps. The window title is the starting value, a non-empty
            // action bar title replaces it, and the manifest label is consulted only if both are
            // empty. For example, window title "Home" with action bar title "Details" yields
            // $title "Details".
            if (!TextUtils.isEmpty(activity.getTitle())) {
                activityTitle = activity.getTitle().toString();
            }
            // getToolbarTitle relies on Activity.getActionBar, which needs API level 11, so older
            // devices keep the window title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String toolbarTitle = getToolbarTitle(activity);
                if (!TextUtils.isEmpty(toolbarTitle)) {
                    activityTitle = toolbarTitle;
                }
            }
            if (TextUtils.isEmpty(activityTitle)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    // getActivityInfo can throw PackageManager.NameNotFoundException; the outer
                    // catch absorbs it, leaving $title unset.
                    activityTitle = packageManager.getActivityInfo(activity.getComponentName(), 0).loadLabel(packageManager).toString();
                }
            }
            // When every source is empty there is no $title key at all, never an empty string.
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
        Class<?> contextCompat = null;
        // The AndroidX class is tried first, and the older support-library class only when it
        // cannot be loaded.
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

        // With neither compat class on the classpath the check is skipped and permission is
        // assumed, matching the documented return value.
        if (contextCompat == null) {
            return true;
        } else {
            int result;
            try {
                Method checkSelfPermission = contextCompat.getMethod("checkSelfPermission", Context.class, String.class);
                // invoke with a null receiver works because checkSelfPermission is static; any
                // reflection failure also reports the permission as held.
                result = (int) checkSelfPermission.invoke(null, context, permission);
            } catch (Exception e) {
                return true;
            }

            // Only an explicit non-granted result, such as PERMISSION_DENIED (-1), yields false.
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
            // The platform action bar takes priority. When it exists but has an empty title, null
            // is returned without trying the support action bar.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                if (!TextUtils.isEmpty(actionBar.getTitle())) {
                    return actionBar.getTitle().toString();
                }
            } else {
                //获取 supportActionBar
                Class<?> appCompatActivityClass = compatActivity();
                if (appCompatActivityClass != null && appCompatActivityClass.isInstance(activity)) {
                    // getMethod is looked up on the runtime class, which inherits the public
                    // getSupportActionBar from AppCompatActivity. The returned bar's getTitle is
                    // likewise found on its own runtime class.
                    Method getSupportActionBar = activity.getClass().getMethod("getSupportActionBar");
                    Object supportActionBar = getSupportActionBar.invoke(activity);
                    if (supportActionBar != null) {
                        Method getTitle = supportActionBar.getClass().getMethod("getTitle");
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
     * Returns the AppCompatActivity class from AndroidX, else from the support library, else null
     * when neither can be loaded.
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
        // A new object is returned on every call, so the caller owns it and may add to it freely.
        JSONObject properties = new JSONObject();
        // Keys are filled in a fixed order inside one try block. If any helper throws, the keys
        // before it stay, every later key is skipped, and the partly filled object is still
        // returned.
        try {
            // Each key is added only when checkProperty allows it. A caller excluding
            // RCProperty.SERIAL gets every other property, and no serial lookup is made.
            if (checkProperty(RCProperty.DEVICE_ID, excludes)) {
                properties.put(RCProperty.DEVICE_ID, DeviceInfoHelper.getDeviceId(context));
            }


            if (checkProperty(RCProperty.ANDROID_ID, excludes)) {
                properties.put(RCProperty.ANDROID_ID, DeviceInfoHelper.getAndroidID(context));
            }

            if (checkProperty(RCProperty.MODEL, excludes)) {
                properties.put(RCProperty.MODEL, DeviceInfoHelper.getDeviceModel());
            }


            if (checkProperty(RCProperty.MANUFACTURER, excludes)) {
                properties.put(RCProperty.MANUFACTURER, DeviceInfoHelper.getDeviceBrand());
            }


            if (checkProperty(RCProperty.PHONE_MEMORY_SPACE, excludes)) {
                properties.put(RCProperty.PHONE_MEMORY_SPACE, DeviceInfoHelper.getDeviceMemory(context));
            }


            if (checkProperty(RCProperty.PHONE_STORAGE_SPACE, excludes)) {
                properties.put(RCProperty.PHONE_STORAGE_SPACE, DeviceInfoHelper.getInternalMemorySize());

            }

            if (checkProperty(RCProperty.FINGER_PRINT, excludes)) {
                properties.put(RCProperty.FINGER_PRINT, DeviceInfoHelper.getFingerPrint());

            }
            if (checkProperty(RCProperty.SERIAL, excludes)) {
                properties.put(RCProperty.SERIAL, DeviceInfoHelper.getSerial(context));

            }
            if (checkProperty(RCProperty.CPU_ARCHITECTURE, excludes)) {
                properties.put(RCProperty.CPU_ARCHITECTURE, DeviceInfoHelper.getCpuArchitecture());
            }

            if (checkProperty(RCProperty.CPU_PROCESSOR_NUM, excludes)) {
                properties.put(RCProperty.CPU_PROCESSOR_NUM, DeviceInfoHelper.getCpuProNumber());
            }

            if (checkProperty(RCProperty.CPU_MAXFREQ, excludes)) {
                properties.put(RCProperty.CPU_MAXFREQ, DeviceInfoHelper.getCpuMaxFrep());
            }
            if (checkProperty(RCProperty.CPU_MINFREQ, excludes)) {
                properties.put(RCProperty.CPU_MINFREQ, DeviceInfoHelper.getCpuMinFrep());

            }

            if (checkProperty(RCProperty.CPU_HARDWARE, excludes)) {
                properties.put(RCProperty.CPU_HARDWARE, DeviceInfoHelper.getCpuHardware());

            }
            if (checkProperty(RCProperty.CPU_MANUFACTURER, excludes)) {
                properties.put(RCProperty.CPU_MANUFACTURER, DeviceInfoHelper.getCpuManufacturer());

            }
            if (checkProperty(RCProperty.CPU_SERIAL, excludes)) {
                properties.put(RCProperty.CPU_SERIAL, DeviceInfoHelper.getCPUSerial());

            }
            if (checkProperty(RCProperty.OS_VERSION, excludes)) {
                properties.put(RCProperty.OS_VERSION, DeviceInfoHelper.getOSVersion());

            }

            if (checkProperty(RCProperty.OS, excludes)) {
                properties.put(RCProperty.OS, DeviceInfoHelper.getOS());

            }
            if (checkProperty(RCProperty.OS_VERSION_INT, excludes)) {
                properties.put(RCProperty.OS_VERSION_INT, DeviceInfoHelper.getOSCode());

            }

            if (checkProperty(RCProperty.WHETHER_THE_SIMULATOR, excludes)) {
                properties.put(RCProperty.WHETHER_THE_SIMULATOR, DeviceInfoHelper.isEmulator(context));

            }
            if (checkProperty(RCProperty.WHETHER_ROOT_OR_PRISON_BREAK, excludes)) {
                properties.put(RCProperty.WHETHER_ROOT_OR_PRISON_BREAK, DeviceInfoHelper.isRootDevice());

            }
            if (checkProperty(RCProperty.APP_NAME, excludes)) {
                properties.put(RCProperty.APP_NAME, DeviceInfoHelper.getAppName(context));

            }
            if (checkProperty(RCProperty.APP_PACKAGE_NAME, excludes)) {
                properties.put(RCProperty.APP_PACKAGE_NAME, DeviceInfoHelper.getPackageName(context));

            }
            if (checkProperty(RCProperty.APP_VERSION, excludes)) {
                properties.put(RCProperty.APP_VERSION, DeviceInfoHelper.getAppVersion(context));

            }
            // The installed-app list needs two conditions: enableAppList must be true and the key
            // must not be excluded. isIncludeSysApps is passed through to decide whether system
            // apps are listed.
            if (enableAppList) {
                if (checkProperty(RCProperty.APP_LIST, excludes)) {
                    properties.put(RCProperty.APP_LIST, DeviceInfoHelper.getInstallApps(context, isIncludeSysApps));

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
        // Same contract as mergeStaticDeviceProperty: a new object, per-key exclusion, and a
        // shared try block in which one throwing helper stops all later keys.
        JSONObject properties = new JSONObject();

        try {
            //添加lib 版本号
            if (checkProperty(RCProperty.RISKCONTROL_LIB_VERSION, excludes)) {
                // The library's own version constant, not read from build metadata.
                properties.put(RCProperty.RISKCONTROL_LIB_VERSION, SARiskControlAPI.VERSION);
            }

            if (checkProperty(RCProperty.BATTERY_CAPACITY, excludes)) {
                properties.put(RCProperty.BATTERY_CAPACITY, DeviceInfoHelper.getMaxBattery(context));

            }
            if (checkProperty(RCProperty.BLUE_MAC, excludes)) {
                properties.put(RCProperty.BLUE_MAC, DeviceInfoHelper.getBluetoothAddress(context));

            }
            if (checkProperty(RCProperty.IS_USB, excludes)) {
                properties.put(RCProperty.IS_USB, DeviceInfoHelper.isUsbDebugMode(context));

            }
            if (checkProperty(RCProperty.CPU_CURFREQ, excludes)) {
                properties.put(RCProperty.CPU_CURFREQ, DeviceInfoHelper.getCpuCurrFrep());

            }
            if (checkProperty(RCProperty.WHETHER_SIM_CARD_IS_INSERTED, excludes)) {
                properties.put(RCProperty.WHETHER_SIM_CARD_IS_INSERTED, DeviceInfoHelper.isSIMStateReady(context));

            }
            if (checkProperty(RCProperty.SERIAL_NUMBER, excludes)) {
                properties.put(RCProperty.SERIAL_NUMBER, DeviceInfoHelper.getSIMSerialNumber(context));

            }
            if (checkProperty(RCProperty.SIM_IMSI, excludes)) {
                properties.put(RCProperty.SIM_IMSI, DeviceInfoHelper.getSIMIMSI(context));

            }

            if (checkProperty(RCProperty.IS_CHARGING, excludes)) {
                properties.put(RCProperty.IS_CHARGING, DeviceInfoHelper.getBatteryState(context));

            }
            if (checkProperty(RCProperty.DUMP_ENERGY, excludes)) {
                properties.put(RCProperty.DUMP_ENERGY, DeviceInfoHelper.getSOC(context));

            }

            if (checkProperty(RCProperty.SCREEN_BRIGHTNESS, excludes)) {
                properties.put(RCProperty.SCREEN_BRIGHTNESS, DeviceInfoHelper.getScreenBrightness(context));

            }
            if (checkProperty(RCProperty.PHONE_MEMORY_OCCUPANCY, excludes)) {
                properties.put(RCProperty.PHONE_MEMORY_OCCUPANCY, DeviceInfoHelper.getMemoryUsage(context));

            }
            if (checkProperty(RCProperty.PHONE_STORAGE_SPACE_OCCUPANCY, excludes)) {
                properties.put(RCProperty.PHONE_STORAGE_SPACE_OCCUPANCY, DeviceInfoHelper.getInternalMemoryUsage());

            }
            if (checkProperty(RCProperty.IS_HEADPHONES_ATTACHED, excludes)) {
                properties.put(RCProperty.IS_HEADPHONES_ATTACHED, DeviceInfoHelper.isHeadphonesAttach(context));
            }

            if (checkProperty(RCProperty.TIME_ZONE, excludes)) {
                properties.put(RCProperty.TIME_ZONE, DeviceInfoHelper.getTimeZone());

            }
            if (checkProperty(RCProperty.OS_COUNTRY, excludes)) {
                properties.put(RCProperty.OS_COUNTRY, DeviceInfoHelper.getOSCountry());
            }

            if (checkProperty(RCProperty.OS_LANGUAGE, excludes)) {
                properties.put(RCProperty.OS_LANGUAGE, DeviceInfoHelper.getOSLanguage());
            }
            if (checkProperty(RCProperty.USER_AGENT, excludes)) {
                properties.put(RCProperty.USER_AGENT, DeviceInfoHelper.getUserAgent(context));
            }
            if (checkProperty(RCProperty.IS_OPEN_GPS, excludes)) {
                properties.put(RCProperty.IS_OPEN_GPS, DeviceInfoHelper.isGPSOpen(context));
            }


            if (checkProperty(RCProperty.WIFI, excludes)) {
                properties.put(RCProperty.WIFI, DeviceInfoHelper.isWifiConnect(context));
            }


            if (checkProperty(RCProperty.NETWORK_TYPE, excludes)) {
                properties.put(RCProperty.NETWORK_TYPE, DeviceInfoHelper.networkType(context));
            }
            if (checkProperty(RCProperty.BSSID, excludes)) {
                properties.put(RCProperty.BSSID, DeviceInfoHelper.getWIFIMAC(context));
            }
            if (checkProperty(RCProperty.SSID, excludes)) {
                properties.put(RCProperty.SSID, DeviceInfoHelper.getWIFIName(context));
            }


            if (checkProperty(RCProperty.ETHIP, excludes)) {
                properties.put(RCProperty.ETHIP, DeviceInfoHelper.getIpAddress(context));
            }

            if (checkProperty(RCProperty.PROXYIP, excludes)) {
                properties.put(RCProperty.PROXYIP, DeviceInfoHelper.getWifiProxyIP(context));
            }

            if (checkProperty(RCProperty.IS_PROXY, excludes)) {
                properties.put(RCProperty.IS_PROXY, DeviceInfoHelper.isWifiProxy(context));
            }

            // Sensor readings come from the detector rather than DeviceInfoHelper. With a null
            // detector the three sensor keys are omitted even when not excluded.
            if (detector != null) {
                if (checkProperty(RCProperty.LIGHT_FEELING, excludes)) {
                    properties.put(RCProperty.LIGHT_FEELING, detector.getLightLux());

                }

                if (checkProperty(RCProperty.SLOPE_ANGLE, excludes)) {
                    properties.put(RCProperty.SLOPE_ANGLE, detector.getSlopeAngle());
                }
                if (checkProperty(RCProperty.SLOPE_DIMENSION, excludes)) {
                    properties.put(RCProperty.SLOPE_DIMENSION, detector.getSlopeDimension());

                }
            }
        } catch (Exception ignored) {
            // Do Nothing
        }
        return properties;
    }

    /**
     * Decides whether a property key should be collected; both merge methods call it once per key.
     */
    private static boolean checkProperty(String property, List<String> excludes) {
        // A null or empty exclusion list lets every key through.
        if (excludes == null || excludes.size() == 0) {
            return true;
        }
        // Matching is exact string equality through List.contains, so entries must be the same
        // RCProperty constant strings used as keys.
        return !excludes.contains(property);
    }

    /**
     * 将 source 合并到 dest
     *
     * @param source 源数据
     * @param dest   目标数据
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) {
        // A null source makes keys() throw, which the catch absorbs, leaving dest unchanged.
        try {
            // Keys are copied one at a time; an exception mid-loop leaves dest holding the keys
            // already copied.
            Iterator<String> superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = superPropertiesIterator.next();
                Object value = source.get(key);
                // Date values other than $time are turned into strings with DateFormatUtils under
                // the China locale; $time keeps its Date object.
                if (value instanceof Date && !"$time".equals(key)) {
                    //$time 为特殊属性，内部为 Date 类型，不需要转化
                    dest.put(key, DateFormatUtils.formatDate((Date) value, Locale.CHINA));
                } else {
                    // A key already present in dest is overwritten by the source value.
                    dest.put(key, value);
                }
            }
        } catch (Exception ex) {
            //ignored
        }
    }
}
