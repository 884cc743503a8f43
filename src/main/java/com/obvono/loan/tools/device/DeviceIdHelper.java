/*
 * Provides two device identifiers. getAppId returns a random UUID that is stored under KEY_APP_ID
 * the first time it is asked for and read back on later calls. getDeviceId returns nothing
 * directly: it posts a task through HandlerUtils that hands the value of DeviceInfo.getDeviceId to
 * the callback.
 */
package com.obvono.loan.tools.device;

import android.text.TextUtils;

import com.obvono.loan.tools.DeviceInfo;
import com.obvono.loan.tools.HandlerUtils;
import com.obvono.loan.tools.PreferencesHelper;

import java.util.UUID;

public class DeviceIdHelper {

    private static final String KEY_APP_ID = "device_app_id";

    public interface IdCallback {
        void onResult(String id);
    }

    /**
     * An id made for this installation on first use and kept from then on.
     */
    public static String getAppId() {
        String id = PreferencesHelper.getString(KEY_APP_ID);
        // A missing value and an empty stored value both count as first use, so a new UUID is made
        // and saved before it is returned.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferencesHelper.putString(KEY_APP_ID, id);
        }
        return id;
    }

    /**
     * The device id (IMEI, else the Android id), answered on the main thread.
     */
    public static void getDeviceId(final IdCallback callback) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(DeviceInfo.getDeviceId());
            }
        });
    }
}
