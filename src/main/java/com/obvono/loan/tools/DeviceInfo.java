/*
 * Static lookups against the application context from BaseApplication. Each one catches what the
 * system throws when a permission or hardware is missing and falls back to an empty string.
 * getDeviceId falls back to getAndroidId when no IMEI can be read, so it yields whichever
 * identifier is available. The keyboard helpers instead work on a given view and that view's
 * context.
 */
package com.obvono.loan.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvono.loan.app.BaseApplication;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers, screen height, version name and the soft keyboard. Identifiers the system
 * withholds are given as "".
 */
public class DeviceInfo {

    /**
     * Every lookup except the keyboard helpers uses this, so BaseApplication.getContext must
     * return a context before any of them is called.
     */
    private static Context context() {
        return BaseApplication.getContext();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws SecurityException, which the catch below
            // turns into the Android id fallback.
            String imei = tm.getImei();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception ignored) {
            // no permission, or no telephony
        }
        // Reached when the IMEI is null, empty or unreadable. The result is empty only if the
        // Android id is too.
        return getAndroidId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // A null serial number becomes an empty string, like the other identifiers here.
            String iccid = tm.getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The subscriber id (IMSI) of the SIM.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSecondaryId() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            // A null interface list throws inside Collections.list and ends in the catch. Only the
            // interface named wlan0 counts, the first match returns at once, and no match falls
            // through to the empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, read unsigned, joined by
                    // colons: the bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
            // no interface list
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Settings.Secure can return null; it is mapped to an empty string so callers need no null
        // check.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getScreenHeight() {
        // Uses the system resources, so it needs no context and does not depend on
        // BaseApplication.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName() {
        try {
            // Failing to read this app's own package info and a package without a version name
            // both give an empty string.
            String name = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the keyboard once the view is attached.
     */
    public static void showKeyboard(final View view) {
        // The view is made focusable and focused first, because the input method opens only for
        // the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The request runs 200 ms later, after focus has settled. run() reads the view's context
        // at that time, so the view must still be around.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
