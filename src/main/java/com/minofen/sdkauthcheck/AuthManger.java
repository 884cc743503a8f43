/*
 * Static entry point for the authorization check. It copies the client id, secret and grant type
 * into Constants' shared static fields, then hands the activity and listener to the AuthHelper
 * singleton. The ZA_ codes are the values AuthHelper routes through its callback.
 */
package com.minofen.sdkauthcheck;

import android.app.Activity;

import com.minofen.sdkauthcheck.core.AuthHelper;
import com.minofen.sdkauthcheck.core.ICheckSDKListener;
import com.minofen.sdkauthcheck.util.Constants;

/**
 * Auth Manage supply the check authorize interface
 */

public class AuthManger {

    /**
     * Auth Success
     */
    public static final int ZA_DETECT_SUCCESS = 0x00;
    /**
     * Auth Faild
     */
    public static int ZA_DETECT_NO_AUTH = 0x01;
    /**
     * Auth SDK Inner error
     */
    public static int ZA_SDK_INNER_ERROR = 0x02;
    /**
     * Auth SDK expired
     */
    public static int ZA_SDK_EXPIRED = 0x03;
    /**
     * Network error
     */
    public static int ZA_NET_ERROR = 0x04;


    /**
     * @param activity activity
     * @param clientId
     * @param clientsecret
     * @param grantType
     * @param callback request result callback
     */
    public static void checkVerify(Activity activity, String clientId, String clientsecret, String grantType, ICheckSDKListener callback) {
        // These setters must run first, because the request URL is built from these fields only
        // when the request thread runs.
        Constants.setClientId(clientId);
        Constants.setClientsecret(clientsecret);
        Constants.setGrantType(grantType);
        AuthHelper.getInstance().checkVerify(activity, callback);
    }
}
