package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.InitResult;

// Stand-in for the one-key sign-in service (a carrier-gateway sign-in). The carrier gateway is not
// available here: the environment check says so, and a pre-login or token request fails through the
// listener with code UNAVAILABLE_CODE, which callers take as an ordinary sign-in failure.
public class PhoneNumberAuthHelper {

    private static final String UNAVAILABLE_CODE = "-1";
    private static final String UNAVAILABLE_MSG = "carrier gateway not available";

    private final TokenResultListener tokenListener;

    private PhoneNumberAuthHelper(TokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Each helper answers its own token listener.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener tokenListener) {
        return new PhoneNumberAuthHelper(tokenListener);
    }

    public void setDebugMode(boolean debug) {
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult(false);
    }

    public void preLogin(int timeout, PreLoginResultListener listener) {
        // Answers at once on the caller's thread and ignores timeout, unlike the SDK, whose
        // requests answer asynchronously; getLoginToken below does the same.
        listener.onTokenFailed(UNAVAILABLE_CODE, UNAVAILABLE_MSG);
    }

    public void getLoginToken(int timeout) {
        tokenListener.onTokenFailed(failure());
    }

    /**
     * No sign-in page shows here, so the settings have nothing to style.
     */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void hideLoginLoading() {
    }

    public void quitAuthActivity() {
    }

    private static String failure() {
        return "{\"code\":\"" + UNAVAILABLE_CODE + "\",\"msg\":\"" + UNAVAILABLE_MSG + "\"}";
    }
}
