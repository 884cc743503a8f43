/*
 * Builds the log upload URL from a host chosen by Constant.IS_DEBUG: the test host when on, the
 * release host when off.
 */
package com.minofen.liveness.log;

import com.minofen.liveness.util.Constant;

public class ZaHttpUrl {
    private static final String ZA_SDK_HOST_release = "https://ocrsdk.example";
    private static final String ZA_SDK_HOST_debug = "https://ocrsdk-test.example";
    /**
     * 上传的path
     */
    private static final String uploadLogData = "/za-ocr-sdk/v1/record";
    public static String SERVER_BASEURL = "https://ocrsdk.example";

    /**
     * Rewrites the public SERVER_BASEURL on every call, so after a call it holds the host last
     * chosen.
     */
    private static String getHost() {
        if (Constant.IS_DEBUG) {
            SERVER_BASEURL = ZA_SDK_HOST_debug;
        } else {
            SERVER_BASEURL = ZA_SDK_HOST_release;
        }
        return SERVER_BASEURL;
    }

    public static String getUploadLogData() {
        return getHost() + uploadLogData;
    }

}
