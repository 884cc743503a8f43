/*
 * Dispatches one page-to-native call by reflection. execute scans this class's declared methods
 * for a WebMethod annotation whose name matches and invokes that method with the parsed params.
 * Each handler either acts on the H5Host and replies at once, or hands a callback to FlutterBridge
 * that replies later. Every reply goes through respond, which copies the incoming callbackId so
 * the page can pair the answer with its call. An instance serves a single call, and instances
 * share no state.
 */
package com.obvono.loan.module.web.interaction;

import android.text.TextUtils;

import com.obvono.loan.bridge.FlutterBridge;
import com.obvono.loan.tools.Logger;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page to native code: {@code method} names a method of this class by its
 * {@link WebMethod}, {@code params} is its JSON argument. Every call is answered once through
 * {@link WebBridgeHandler#handleResponse} as {"callbackId": <the call's callbackId>, "response":
 * {"code": 1, ...}}; a failed or unknown call answers with a code other than 1 and a "message".
 * Calls that wait for Flutter (login, trade password, user info, encrypt key) answer when Flutter
 * does.
 */
public class FFWebEvent {

    private final String method;
    private final JSONObject params;
    private final H5Host host;
    private final WebBridgeHandler handler;

    public FFWebEvent(String method, String params, H5Host host, WebBridgeHandler handler) {
        this.method = method;
        // Parsed once here. parse never returns null, so the handlers and respond read params
        // without null checks, even for empty or malformed input.
        this.params = parse(params);
        this.host = host;
        this.handler = handler;
    }

    public void execute() {
        // getDeclaredMethods also lists the helpers, but only methods annotated with WebMethod can
        // match, and the first match ends the scan. If two methods shared a name, which one runs
        // would not be fixed, because the order of getDeclaredMethods is unspecified.
        for (Method m : FFWebEvent.class.getDeclaredMethods()) {
            WebMethod webMethod = m.getAnnotation(WebMethod.class);
            if (webMethod != null && webMethod.method().equals(method)) {
                try {
                    // Needed because the handlers are private. Without it, invoke throws
                    // IllegalAccessException and every call ends in the failure reply.
                    m.setAccessible(true);
                    m.invoke(this, params);
                } catch (Exception e) {
                    Logger.error("web method " + method + " failed: " + e);
                    respond(-1, "调用失败", null, null);
                }
                // Returning here keeps the not-found reply below from also being sent.
                return;
            }
        }
        Logger.warn("web method not found: " + method);
        // An unknown method name is answered with code -1 and the name in the message, rather than
        // being dropped.
        respond(-1, "不支持的方法: " + method, null, null);
    }

    @WebMethod(method = "closePage")
    private void closePage(JSONObject params) {
        host.closePage();
        respond(1, "", null, null);
    }

    @WebMethod(method = "setRightButton")
    private void setRightButton(JSONObject params) {
        host.setRightButton(params.optString("text"), params.optString("callbackName"));
        respond(1, "", null, null);
    }

    @WebMethod(method = "setRightImage")
    private void setRightImage(JSONObject params) {
        host.setRightImage(params.optString("image"), params.optString("callbackName"));
        respond(1, "", null, null);
    }

    @WebMethod(method = "setCallbackName")
    private void setCallbackName(JSONObject params) {
        host.setCallbackName(params.optString("callbackName"));
        respond(1, "", null, null);
    }

    @WebMethod(method = "requestLogin")
    private void requestLogin(JSONObject params) {
        // No reply is sent here. loginCallback replies when Flutter reports success or failure, so
        // a call that Flutter never answers leaves the page waiting.
        FlutterBridge.getInstance().requestLogin(params.optBoolean("originLogin"), loginCallback());
    }

    @WebMethod(method = "requestTradePwd")
    private void requestTradePwd(JSONObject params) {
        // Shares loginCallback with requestLogin, so a failed or cancelled password entry answers
        // code 0, just like a cancelled login.
        FlutterBridge.getInstance().requestTradePwd(params.optString("tradePwdInfo"), loginCallback());
    }

    @WebMethod(method = "getEncryptKey")
    private void getEncryptKey(JSONObject params) {
        FlutterBridge.getInstance().getEncryptKey(params.optString("content"), new FlutterBridge.StringCallback() {
            @Override
            public void onResult(String result) {
                // Only null counts as failure here. An empty string is passed on as a success,
                // whereas requestUserInfo treats an empty result as failure too.
                if (result == null) {
                    respond(0, "获取失败", null, null);
                } else {
                    respond(1, "", "result", result);
                }
            }
        });
    }

    @WebMethod(method = "requestUserInfo")
    private void requestUserInfo(JSONObject params) {
        FlutterBridge.getInstance().requestUserInfo(new FlutterBridge.UserInfoCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    respond(0, "获取失败", null, null);
                } else {
                    respond(1, "", "result", result);
                }
            }
        });
    }

    @WebMethod(method = "startNativePage")
    private void startNativePage(JSONObject params) {
        // Replies success as soon as the path is handed to Flutter, without learning whether the
        // page opened.
        FlutterBridge.getInstance().startNativePage(params.optString("path"));
        respond(1, "", null, null);
    }

    @WebMethod(method = "notifyLogout")
    private void notifyLogout(JSONObject params) {
        FlutterBridge.getInstance().notifyLogout();
        respond(1, "", null, null);
    }

    /**
     * A new callback per call, so each reply carries this event's callbackId: code 1 with the
     * result on success, code 0 on failure.
     */
    private FlutterBridge.LoginCallback loginCallback() {
        return new FlutterBridge.LoginCallback() {
            @Override
            public void onSuccess(String result) {
                respond(1, "", "result", result);
            }

            @Override
            public void onFailure() {
                respond(0, "取消", null, null);
            }
        };
    }

    /**
     * key and value add one extra field to the response, always named "result" by the callers
     * here; pass a null key for none. The handler is called even if a put threw, with whatever had
     * been added by then.
     */
    private void respond(int code, String message, String key, String value) {
        JSONObject answer = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
            response.put("message", message);
            if (key != null) {
                response.put(key, value);
            }
            // opt gives null when the page sent no callbackId, and org.json's put with a null
            // value removes the name, so such an answer carries no callbackId at all.
            answer.put("callbackId", params.opt("callbackId"));
            answer.put("response", response);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        handler.handleResponse(answer);
    }

    /**
     * An empty or non-JSON string yields an empty object. Handlers then see optString's empty
     * string and optBoolean's false for every field.
     */
    private static JSONObject parse(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                return new JSONObject(params);
            } catch (JSONException e) {
                Logger.warn("web params are not JSON: " + params);
            }
        }
        return new JSONObject();
    }
}
