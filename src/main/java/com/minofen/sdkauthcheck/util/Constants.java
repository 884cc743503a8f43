/*
 * Holds the credentials set by AuthManger in static fields and builds the token request URL from
 * them, choosing the host by build type.
 */
package com.minofen.sdkauthcheck.util;

import com.minofen.sdkauthcheck.BuildConfig;

public class Constants {
    public final static String ZA_SDK_HOST = "https://oauth.sdk-auth.example/oauth/token";
    public final static String ZA_SDK_HOST_DEBUG = "http://oauth.sdk-auth-test.example/oauth/oauth/token";

    private static String ClientId = "";
    private static String Clientsecret = "";
    private static String GrantType = "";

    public static void setClientId(String clientId) {
        ClientId = clientId;
    }

    public static void setGrantType(String grantType) {
        GrantType = grantType;
    }

    public static void setClientsecret(String clientsecret) {
        Clientsecret = clientsecret;
    }

    public static String getRequestURL() {
        // Only the build type "release" uses the production host; every other build type uses the
        // debug host.
        String url = BuildConfig.BUILD_TYPE.equals("release") ? ZA_SDK_HOST : ZA_SDK_HOST_DEBUG;
        // Values are appended without URL encoding: id "a", secret "b" and grant "c" give
        // "?client_id=a&client_secret=b&grant_type=c". Before the setters run, each value is
        // empty.
        return url + "?" + "client_id=" + ClientId + "&" + "client_secret=" + Clientsecret + "&" + "grant_type=" + GrantType;
    }
}
