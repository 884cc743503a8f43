/*
 * Static readers with no shared state: each call asks the relevant system service, Build field,
 * system property or kernel file afresh. Private helpers fetch services and read files, returning
 * null or empty objects that the public methods turn into defaults. Calls that need a permission
 * either check it first through hasPermission or catch the RuntimeException thrown when it is
 * missing.
 */
package com.sensorsdata.risk_control.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, app and network facts for the risk-control properties, read from Android APIs and the
 * kernel's files. None throws: a fact that cannot be read (no permission, no such hardware, no
 * file) comes back as "", 0 or false.
 */
public class DeviceInfoHelper {

    /**
     * Only cpu0's folder is read, so on chips whose cores run at different speeds the frequency
     * readers describe the first core alone.
     */
    private static final String CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * The IMEI where the app may still read it (below Android 10 with READ_PHONE_STATE), else the
     * Android ID.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // The version test comes first, so on Android 10 and above the permission is not checked
        // at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // A null telephony service and a SecurityException both land in the catch. An
                // empty IMEI also falls through to the Android ID.
                String imei = telephony(context).getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            } catch (RuntimeException ignored) {
                // falls back to the Android ID
            }
        }
        return getAndroidID(context);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing setting gives "" rather than null, the same default the other string readers
        // use.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    /**
     * Total RAM in bytes.
     */
    public static long getDeviceMemory(Context context) {
        // When the activity service is missing, memoryInfo returns an unfilled MemoryInfo and this
        // reads 0.
        return memoryInfo(context).totalMem;
    }

    /**
     * Total bytes of the data partition.
     */
    public static long getInternalMemorySize() {
        // Measured on the data directory's partition, not on shared or external storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        try {
            // From Android 8 the serial needs READ_PHONE_STATE and is "" without it, and a
            // SecurityException is caught. Older versions read the Build.SERIAL field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return hasPermission(context, Manifest.permission.READ_PHONE_STATE) ? Build.getSerial() : "";
            }
            return Build.SERIAL;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getCpuArchitecture() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getCpuProNumber() {
        // Counts the processors available to the runtime at the time of the call.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The frequencies are in kHz, as the kernel gives them.
     */
    public static String getCpuMaxFrep() {
        // Each of these returns the file's first line trimmed, e.g. 1800000 for 1.8 GHz. A missing
        // or unreadable file gives "".
        return readLine(CPU_FREQ + "cpuinfo_max_freq");
    }

    public static String getCpuMinFrep() {
        return readLine(CPU_FREQ + "cpuinfo_min_freq");
    }

    public static String getCpuCurrFrep() {
        return readLine(CPU_FREQ + "scaling_cur_freq");
    }

    public static String getCpuHardware() {
        String hardware = cpuInfo("Hardware");
        // Falls back to Build.HARDWARE when /proc/cpuinfo has no Hardware line, since cpuInfo then
        // returns "".
        return hardware.isEmpty() ? Build.HARDWARE : hardware;
    }

    public static String getCpuManufacturer() {
        // From Android 12 the platform reports the SoC maker. Older versions return the raw value
        // of the CPU implementer line, or "" when that line is absent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER : cpuInfo("CPU implementer");
    }

    public static String getCPUSerial() {
        return cpuInfo("Serial");
    }

    public static String getOSVersion() {
        // The user-visible release string, unlike getOSCode, which gives the integer API level.
        return Build.VERSION.RELEASE;
    }

    public static String getOS() {
        return "Android";
    }

    public static int getOSCode() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isEmulator(Context context) {
        // Any one of these prefix or substring matches on Build fields gives true; nothing but
        // these strings is read.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }

    /**
     * True when an su binary is on one of the usual paths.
     */
    public static boolean isRootDevice() {
        // Only tests whether a file named su exists in each directory, stopping at the first hit;
        // the file is never run.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getAppName(Context context) {
        // The manifest label is resolved through the package manager, so a string resource comes
        // back in the current language.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // The app looks up its own package, yet NameNotFoundException is still caught and
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Package names of the installed apps that this app can see; ignoreSystemApps leaves out the
     * system's own apps (the RCConfigOptions.enableTrackAppList "ignore" switch).
     */
    public static JSONArray getInstallApps(Context context, boolean ignoreSystemApps) {
        JSONArray apps = new JSONArray();
        // Flag 0 lists the packages without extra details. From Android 11 the result is limited
        // to the packages visible to this app.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A package without applicationInfo counts as non-system, so it is listed even when
            // system apps are ignored.
            boolean system = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!(ignoreSystemApps && system)) {
                apps.put(info.packageName);
            }
        }
        return apps;
    }

    /**
     * Battery capacity in mAh, worked out from the charge left and the level; 0 when unknown.
     */
    public static long getMaxBattery(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) {
            return 0;
        }
        long chargeMicroAh = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Worked example: 2,000,000 µAh left at 50% gives 2,000,000 / 10 / 50 = 4000 mAh. Dividing
        // by 1000 turns µAh into mAh, and dividing by level / 100 scales the charge up to a full
        // battery. A zero or negative reading gives 0.
        return chargeMicroAh > 0 && level > 0 ? chargeMicroAh / 10 / level : 0;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBluetoothAddress(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter means the device has no Bluetooth and gives "". A SecurityException is
            // caught and also gives "".
            return adapter == null ? "" : adapter.getAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isUsbDebugMode(Context context) {
        // Reads the global adb setting: 1 means USB debugging is on, and a missing setting counts
        // as 0.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isSIMStateReady(Context context) {
        TelephonyManager manager = telephony(context);
        // Only SIM_STATE_READY counts; absent, locked and unknown SIM states all give false.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSIMSerialNumber(Context context) {
        try {
            // This method and getSIMIMSI both rely on the catch for a null telephony service or a
            // missing permission, and both turn a null result into "".
            return nonNull(telephony(context).getSimSerialNumber());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSIMIMSI(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * True while charging or full on a charger.
     */
    public static boolean getBatteryState(Context context) {
        // battery() returns an empty Intent when no broadcast is available, so the status defaults
        // to -1 and the result is false.
        int status = battery(context).getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Battery level in percent, -1 when unknown.
     */
    public static int getSOC(Context context) {
        Intent battery = battery(context);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 90 on scale 200 gives 90 * 100 / 200 = 45. A missing extra or a zero scale gives
        // -1 rather than a division by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * 0 to 255.
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * RAM in use, in percent.
     */
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // In long arithmetic, 4 GB total with 1 GB available gives 3 GB * 100 / 4 GB = 75. A zero
        // total, as from an unfilled MemoryInfo, gives 0.
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /**
     * Data partition in use, in percent.
     */
    public static int getInternalMemoryUsage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getTotalBytes();
        // The same rule on the data partition: available bytes count as free, and a zero total
        // gives 0.
        return total <= 0 ? 0 : (int) ((total - stat.getAvailableBytes()) * 100 / total);
    }

    @SuppressWarnings("deprecation")
    public static boolean isHeadphonesAttach(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Either a wired headset or a Bluetooth A2DP route counts as attached.
        return manager != null && (manager.isWiredHeadsetOn() || manager.isBluetoothA2dpOn());
    }

    public static String getTimeZone() {
        // The zone's ID, e.g. Europe/Berlin, not its offset.
        return TimeZone.getDefault().getID();
    }

    public static String getOSCountry() {
        // The country and the language both come from the default locale; a locale without a
        // region gives "" as its country.
        return Locale.getDefault().getCountry();
    }

    public static String getOSLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getUserAgent(Context context) {
        try {
            // The WebView default can throw where no WebView is usable. The fallback is the Java
            // http.agent property, or "" when that is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return nonNull(System.getProperty("http.agent"));
        }
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tells whether the GPS provider is enabled in settings, not whether a position fix
        // exists.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi that is joined but is not the active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "UNKNOWN" for another mobile network, or "NULL" offline.
     */
    @SuppressLint("MissingPermission")
    public static String networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Offline is tested first, so a missing active network gives "NULL" before any type check.
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        int type;
        try {
            // A null telephony service or a SecurityException gives "UNKNOWN" rather than failing.
            type = telephony(context).getNetworkType();
        } catch (RuntimeException e) {
            return "UNKNOWN";
        }
        // Groups the radio technologies by generation; any type not listed falls to "UNKNOWN".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * BSSID of the connected Wi-Fi.
     */
    public static String getWIFIMAC(Context context) {
        WifiInfo info = wifiInfo(context);
        // BSSID is null without a connection and becomes "".
        return info == null ? "" : nonNull(info.getBSSID());
    }

    /**
     * SSID of the connected Wi-Fi, without quotes.
     */
    public static String getWIFIName(Context context) {
        WifiInfo info = wifiInfo(context);
        // The platform wraps UTF-8 names in quotes, so "home" in quotes becomes home. Every quote
        // is removed, including any inside the name itself.
        return info == null ? "" : nonNull(info.getSSID()).replace("\"", "");
    }

    /**
     * The first IPv4 address of an interface other than loopback.
     */
    public static String getIpAddress(Context context) {
        try {
            // Returns the first IPv4 address in enumeration order, so with several interfaces the
            // result follows their order. Any exception, including a null enumeration, gives "".
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no address to give
        }
        return "";
    }

    /**
     * The HTTP proxy host the system has set for this network, "" without one.
     */
    public static String getWifiProxyIP(Context context) {
        // Reads the JVM system property, so the result does not depend on the context passed in.
        return nonNull(System.getProperty("http.proxyHost"));
    }

    public static boolean isWifiProxy(Context context) {
        return !getWifiProxyIP(context).isEmpty();
    }

    private static boolean hasPermission(Context context, String permission) {
        return RiskUtils.checkHasPermission(context, permission);
    }

    private static TelephonyManager telephony(Context context) {
        // May return null; each caller either tests for null or lets the resulting exception land
        // in its catch.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // With no activity service the MemoryInfo stays unfilled, and its sizes are 0.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    private static Intent battery(Context context) {
        // A null receiver returns the sticky battery broadcast without registering anything. The
        // empty Intent fallback makes every extra read its default.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent == null ? new Intent() : intent;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static WifiInfo wifiInfo(Context context) {
        // The Wi-Fi service is taken from the application context, so an activity passed in is not
        // held by the service.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Reads only the first line; an empty file gives a null line, which becomes "".
            return nonNull(reader.readLine()).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The value of a "key : value" line of /proc/cpuinfo.
     */
    private static String cpuInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // colon > 0 skips lines with no colon or nothing before it. The key part is
                // trimmed and compared case-sensitively, and the first matching line wins. For
                // "Hardware\t: X" with the key Hardware, this returns X.
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException ignored) {
            // no such file here
        }
        return "";
    }
}
