/*
 * The four hooks HttpHelper calls on a request: one before sending, then success, failure or error
 * as the reply turns out.
 */
package com.minofen.liveness.log.core;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Result callback for HttpHelper requests.
 */
public abstract class HttpCallback {
    public abstract void onRequestBefore();

    public abstract void onSuccess(Response response, JSONObject jsonObject);

    public abstract void onFailure(String msg, int code);

    public abstract void onError(int errorType, Exception e);
}
