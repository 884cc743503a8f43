/*
 * Decides whether an authorization token is available and reports the outcome through an
 * ICheckSDKListener. checkVerify stores the activity and listener in the singleton's fields and
 * reads the saved token. A stored token reports success at once; otherwise the network is checked
 * and a background POST is sent to the URL from Constants. The reply is parsed into an
 * HttpReponse, and on success the access token is saved through SPUtil, so later calls skip the
 * network. Every result passes through callback(), which reduces the internal codes to "0", "1" or
 * "4".
 */
package com.minofen.sdkauthcheck.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.minofen.sdkauthcheck.AuthManger;
import com.minofen.sdkauthcheck.model.HttpReponse;
import com.minofen.sdkauthcheck.util.Constants;
import com.minofen.sdkauthcheck.util.SPUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AuthHelper {
    private Activity activity;
    private static AuthHelper instance;
    private ICheckSDKListener callback;

    /**
     * One shared instance is created on first use; each checkVerify call overwrites its activity
     * and callback fields.
     */
    public static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                instance = new AuthHelper();
            }
        }
        return instance;
    }

    public void checkVerify(Activity activity, ICheckSDKListener callback) {
        this.activity = activity;
        this.callback = callback;

        // On the stored-token path the success message is this empty string.
        String param = "";
        String token = SPUtil.getStringData(activity, SPUtil.KEY_TOKEN, "");

        // Any non-empty stored token counts as authorized without contacting the server; only
        // setVerifyInfo writes it, after a successful response.
        if (token.isEmpty()) {
            asyncVerify();
        } else {
            handleCallback(0x00, param);
        }
    }

    private void auth() {
        // Network I/O runs on a new thread because Android rejects it on the main thread. Errors
        // caught here are reported on this background thread, while parsed results are posted to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    final String url = Constants.getRequestURL();
                    URL requestUrl = new URL(url);

                    HttpURLConnection httpConn = (HttpURLConnection) requestUrl.openConnection();
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    httpConn.setConnectTimeout(3000);
                    httpConn.setRequestProperty("Content-Type", "application/Json; charset=" + "UTF-8");

                    // The POST body is empty; the credentials travel only in the query string from
                    // getRequestURL.
                    OutputStream outputStream = httpConn.getOutputStream();
                    outputStream.flush();
                    outputStream.close();
                    Log.d("ZALivenessSDKRemotedata", "response code :" + httpConn.getResponseCode());
                    HttpReponse faceVerifyResponse = new HttpReponse();
                    // HttpURLConnection throws from getInputStream for error statuses (400 and
                    // above), so those land in the generic catch as code 0x02.
                    reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    String result = "";
                    String readLine;
                    while ((readLine = reader.readLine()) != null) {
                        result += readLine;
                    }
                    reader.close();

                    faceVerifyResponse = faceVerifyResponse.jsonToObj(result);
                    handleVerifyResult(faceVerifyResponse);
                } catch (UnknownHostException e) {
                    // A failed host lookup maps to code 0x04, whose message callback() replaces
                    // with its fixed network text.
                    handleCallback(0x04, "网络连接错误");
                } catch (Exception e) {
                    handleCallback(0x02, "SDK 内部错误");
                    Log.e(getClass().getName(), e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    private void asyncVerify() {
        if (isNetworkAvaliable(activity)) {
            auth();
        } else {
            callback(AuthManger.ZA_NET_ERROR, "网络异常，请稍后再试");
        }
    }

    public static boolean isNetworkAvaliable(Context context) {
        // From API 23, a missing ACCESS_NETWORK_STATE permission is treated as no network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Get connectivity manager and check for connectivity
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo =
                    connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }

        return false;

    }

    private void handleCallback(int errorCode, String errorReason) {
        callback(errorCode, errorReason);
    }

    private void callback(int code, String message) {
        // Codes 1, 2 and 3 all collapse to "1". Any other code, such as 0x04 from a null response,
        // reports "4" with a fixed message, whatever text was passed.
        switch (code) {
            case 0x00:
                callback.onGetCheckResult("0", message);
                break;
            case 0x01:
            case 0x02:
            case 0x03:
                callback.onGetCheckResult("1", message);
                break;
            default:
                callback.onGetCheckResult(String.valueOf(AuthManger.ZA_NET_ERROR), "网络异常，请稍后再试");
        }
    }

    private void setVerifyInfo(String token) {
        SPUtil.saveData(activity, SPUtil.KEY_TOKEN, token);
    }

    private void handleVerifyResult(final HttpReponse reponse) {
        // A null parse result is reported as a network error on the worker thread.
        if (reponse == null) {
            handleCallback(0x04, "网络请求错误");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reponse.isSuccess()) {
                    // Saving the token here makes every later checkVerify call succeed from
                    // storage alone.
                    setVerifyInfo(reponse.getAccessToken());
                    handleCallback(AuthManger.ZA_DETECT_SUCCESS, reponse.getError_description());
                } else {
                    handleCallback(AuthManger.ZA_DETECT_NO_AUTH, reponse.getError_description());
                }
            }
        });
    }
}
