/*
 * Callback for each stage of an HTTP request: before sending, success with the raw response and
 * parsed JSON, failure with message and code, or an exception.
 */
package minofen.com.idbankcard.log.core;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class HttpCallback {
    public abstract void onRequestBefore();

    public abstract void onSuccess(Response response, JSONObject jsonObject);

    public abstract void onFailure(String msg, int code);

    public abstract void onError(int errorType, Exception e);
}
