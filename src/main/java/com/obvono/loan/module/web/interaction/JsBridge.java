/*
 * Handles calls from the page and answers it. handleUrl reads the method and params query
 * parameters from a URL it is given. It runs an FFWebEvent for that method only when the page
 * shown is on an allowed host, then signals completion. handleResponse and evaluateJs post
 * javascript: URLs to run on the WebView's own thread.
 */
package com.obvono.loan.module.web.interaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obvono.loan.tools.Logger;
import com.obvono.loan.tools.TextCodec;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsBridge implements WebBridgeHandler {

    private H5Host host;
    private WebView webView;

    public JsBridge(H5Host host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public void handleUrl(Context context, String url) {
        Logger.debug("web url = " + url);

        // Both values come from the query string, decoded. For example,
        // ?method=getInfo&params=%7B%7D gives method getInfo and params {}. An absent parameter
        // gives null.
        String params = Uri.parse(url).getQueryParameter("params");
        String method = Uri.parse(url).getQueryParameter("method");

        Logger.debug("web method = " + method);
        Logger.debug("web params = " + params);

        // A URL with no method skips dispatch but still gets the completion signal. A method from
        // a host that is not allowed returns early with no signal.
        if (!TextUtils.isEmpty(method)) {
            if (isAllowedHost()) {
                FFWebEvent event = new FFWebEvent(method, params, host, this);
                event.execute();
            } else {
                return;
            }
        }

        // Posted like the answer, so a page sees invokeJs before nativeCallComplete
        evaluateJs("bridge.nativeCallComplete()");
    }

    // Native methods may only be called when the page shown belongs to one of these domains
    private boolean isAllowedHost() {
        ArrayList<String> hostList = new ArrayList<>();
        hostList.add(".alpha-lender.example");
        hostList.add(".partner-one.example");
        hostList.add(".loan-app.example");
        hostList.add(".lender-api.example");
        hostList.add(".microloan.example");
        hostList.add(".partner-two.example");

        // The check uses the URL the WebView currently shows, not the URL being handled; with no
        // URL the call is denied.
        String url = webView != null ? webView.getUrl() : null;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();

        for (String h : hostList) {
            if (host != null && host.endsWith(h)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void handleResponse(JSONObject response) {
        final String encoded = TextCodec.encode(response.toString());
        Logger.debug("web response = " + encoded);

        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:bridge.invokeJs('" + encoded + "')");
                    }
                }
            });
        }
    }

    public void evaluateJs(final String script) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:" + script);
                    }
                }
            });
        }
    }

}
