package com.mobile.auth.gatewayauth;

// Stand-in for the one-key sign-in service's pre-login listener.
public interface PreLoginResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String code, String msg);
}
