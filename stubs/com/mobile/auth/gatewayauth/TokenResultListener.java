package com.mobile.auth.gatewayauth;

// Stand-in for the one-key sign-in service's token listener; each answer is a TokenRet as JSON.
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
