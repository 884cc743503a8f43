/*
 * Routes WebView navigation by URL scheme. http(s) loads stay in the WebView, and the custom
 * scheme goes to WebBridgeHandler. WeChat, Alipay and tel links open external apps, and anything
 * else falls back to default handling. The client also shows the error view on load errors. In
 * debuggable builds it logs each request's URL, method and headers without changing the request.
 */
package com.obvono.loan.module.web.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvono.loan.R;
import com.obvono.loan.app.ZALoanApp;
import com.obvono.loan.module.web.interaction.WebBridgeHandler;
import com.obvono.loan.tools.Logger;
import com.obvono.loan.tools.UrlUtils;
import com.obvono.loan.widget.suspended.CustomAlertDialog;
import com.obvono.loan.widget.webview.WebViewCallback;

import java.util.Iterator;
import java.util.Map;

/**
 * WebView 结果拦截器
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Used both to launch external intents and as the owner of the not-installed dialogs.
     */
    private Activity activity;
    private WebBridgeHandler interactionHandler;

    public CustomWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Optional. When it is null, custom-scheme URLs are still consumed, but nothing acts on them.
     */
    public void setInteractionHandler(WebBridgeHandler handler) {
        this.interactionHandler = handler;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only WebViews that implement WebViewCallback get an error view; other views get the base
        // behavior alone.
        if (view instanceof WebViewCallback) {
            ((WebViewCallback) view).showErrorView();
        }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // 在这里拦截主要的请求，不阻止
        // 记录请求头信息
        int applicationFlag = ZALoanApp.getLoanContext().getApplicationInfo().flags;
        // The FLAG_DEBUGGABLE bit in the app's ApplicationInfo gates logging, so non-debuggable
        // builds never build the header string.
        if ((applicationFlag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            //仅在debug环境下打印
            Map<String, String> requestHeaders = request.getRequestHeaders();
            StringBuilder output = new StringBuilder();
            output.append("url:").append(request.getUrl().toString()).append(" method:").append(request.getMethod());
            Iterator<Map.Entry<String, String>> iter = requestHeaders.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                output.append(" ").append(entry.getKey()).append(":").append(entry.getValue());
            }
            Logger.debug(output.toString());
        }
        // Returning the base result, which is null by default, lets the WebView load the request
        // normally.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
        // The http check runs first, so web pages never reach the scheme branches below.
        if (UrlUtils.isHttpUrl(url)) {
            //如果H5要打开的新链接，在webview里面不好展示，如果想通过默认浏览器打开，可以在此处判断
            return super.shouldOverrideUrlLoading(webView, url);
        }
        // Returning true tells the WebView the URL was handled, so it does not try to load the
        // custom scheme itself.
        if (UrlUtils.isCustomScheme(url)) {
            if (interactionHandler != null) {
                interactionHandler.handleUrl(activity, url);
            }
            return true;
        }
        if (url.contains("weixin://")) {
            try {
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException, which leads to the dialog below.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                final CustomAlertDialog dialog = new CustomAlertDialog(this.activity);
                dialog.setCancelable(true);
                dialog.setMessage("未检测到微信客户端，请安装后重试。");
                // Only the left button is configured; onRightClick does nothing.
                dialog.setButtons("知道了", R.color.color_ff3433, null, 0,
                        new CustomAlertDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {

                            }
                        });
                dialog.show();
            }
            return true;
        } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                final CustomAlertDialog dialog = new CustomAlertDialog(this.activity);
                dialog.setCancelable(true);
                dialog.setMessage("未检测到支付宝客户端，请安装后重试。");
                dialog.setButtons("知道了", R.color.color_ff3433, "", 0,
                        new CustomAlertDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {

                            }
                        });
                dialog.show();
            }
            return true;
        } else if (url.startsWith("tel:")) {
            //进行拨号
            try {
                // A failure to dial only prints a stack trace; the URL is still consumed.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Unmatched schemes are logged and left to the base class.
        Logger.warn("其他scheme不做处理 URL = " + url);
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The base implementation cancels the load on any SSL error.
        super.onReceivedSslError(view, handler, error);
    }
}
