/*
 * A callback that receives one licence check's outcome as a status code and a message.
 */
package com.minofen.sdkauthcheck.core;

/**
 * Result of a licence check: code "0" licensed, "1" refused or failed inside the SDK, "4" network error.
 */
public interface ICheckSDKListener {
    void onGetCheckResult(String code, String message);
}
