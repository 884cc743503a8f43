package minofen.com.idbankcard.log.core;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Result callback for HttpHelper requests. Subclasses must implement all four methods, even as
 * empty no-ops.
 */
public abstract class HttpCallback {
    public abstract void onRequestBefore();

    public abstract void onSuccess(Response call, JSONObject response);

    public abstract void onFailure(String s, int requestCodeForServer);

    public abstract void onError(int paramErrorType, Exception e);
}
