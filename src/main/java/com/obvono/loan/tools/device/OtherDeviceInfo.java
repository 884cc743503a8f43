/*
 * Collects eight Build fields into one JSONObject and returns its text. If a put fails, the error
 * is logged and the fields added before it are still returned.
 */
package com.obvono.loan.tools.device;

import android.os.Build;

import org.json.JSONObject;

/**
 * Hardware details as a JSON object.
 */
public class OtherDeviceInfo {

    public static String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("product", Build.PRODUCT);
            json.put("device", Build.DEVICE);
            json.put("board", Build.BOARD);
            json.put("hardware", Build.HARDWARE);
            json.put("fingerprint", Build.FINGERPRINT);
            // Only the first, most preferred ABI is kept, and an empty list gives an empty string
            // rather than an index error.
            json.put("cpuAbi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
