/*
 * Posts a JSON object asynchronously through a lazily made singleton and sends each outcome to one
 * HttpCallback method. onRequestBefore runs on the caller's thread; the other callbacks run on
 * OkHttp's dispatcher thread, so a caller that updates views must switch threads itself.
 */
package minofen.com.idbankcard.log.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the SDK's log server through one shared client. The callback gets onRequestBefore
 * first, then on OkHttp's thread onSuccess with the reply as JSON, onFailure with a non-2xx status,
 * or onError for a network failure (networkError) or a reply that is not JSON (dataError).
 */
public class HttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpHelper instance;
    /**
     * One client for every call, so all posts share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads calling first at the same time still get one instance.
     */
    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void postArray(String url, JSONObject body, final HttpCallback callback) {
        // Fires before the request is built, so a malformed url or a null body throws on the
        // caller's thread after onRequestBefore has already run.
        callback.onRequestBefore();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(ResponseCode.networkError, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it is read once here, before the
                // status is checked.
                String reply = response.body().string();
                // Any status outside 200 to 299, such as 500, goes to onFailure with the status
                // text and code, and the body is discarded.
                if (!response.isSuccessful()) {
                    callback.onFailure(response.message(), response.code());
                    return;
                }
                try {
                    // An empty reply, or one that is not a JSON object such as "[1,2]", makes the
                    // JSONObject constructor throw, which goes to onError as dataError.
                    callback.onSuccess(response, new JSONObject(reply));
                } catch (JSONException e) {
                    callback.onError(ResponseCode.dataError, e);
                }
            }
        });
    }
}
