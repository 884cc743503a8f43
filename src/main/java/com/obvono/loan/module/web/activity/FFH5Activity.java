/*
 * Shows one web page full-screen. initViews reads the URL from the launch intent, installs a
 * FileChooserChromeClient and a CustomWebViewClient that passes page interactions to a JsBridge,
 * then loads the page or finishes. initData sends page titles to the top bar and chooser requests
 * to a photo-pick popup. As the H5Host, the activity lets bridge code close it, set the right
 * top-bar item and register listeners that onActivityResult calls by request code.
 */
package com.obvono.loan.module.web.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.obvono.loan.R;
import com.obvono.loan.app.mvp.AppPresenter;
import com.obvono.loan.app.mvp.FFBaseMvpActivity;
import com.obvono.loan.module.web.client.CustomWebViewClient;
import com.obvono.loan.module.web.client.FileChooserChromeClient;
import com.obvono.loan.module.web.interaction.ActivityResultListener;
import com.obvono.loan.module.web.interaction.H5Host;
import com.obvono.loan.module.web.interaction.JsBridge;
import com.obvono.loan.tools.UrlUtils;
import com.obvono.loan.widget.suspended.PhotoPickPopup;
import com.obvono.loan.widget.topBar.FFBaseTopBar;
import com.obvono.loan.widget.topBar.FFH5TopBar;
import com.obvono.loan.widget.webview.FFWebView;

import java.util.HashMap;

/**
 * h5容器
 */
public class FFH5Activity extends FFBaseMvpActivity implements H5View, H5Host {

    private String url;

    private FFWebView webView;
    private FileChooserChromeClient chromeClient;
    /**
     * One listener per request code: adding a second listener with the same code replaces the
     * first. Codes with no entry reach only the chrome client.
     */
    private HashMap<Integer, ActivityResultListener> activityResultListeners = new HashMap<>();

    private JsBridge jsBridge;

    /**
     * Script text run on a right top-bar click; every setRightButton or setRightImage call
     * replaces it, even a call that hides the item.
     */
    private String rightCallbackName;

    @Override
    @NonNull
    public H5Presenter createPresenter() {
        return newPresenter();
    }

    @NonNull
    public AppPresenter createAppPresenter() {
        return newPresenter();
    }

    @NonNull
    public H5Presenter newPresenter () {
        return new H5Presenter();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_h5);
        this.webView = findViewById(R.id.webview);

        // Created before the URL check below, so chromeClient is set for initData and
        // onActivityResult even when the activity finishes early.
        this.chromeClient = new FileChooserChromeClient();
        this.webView.setWebChromeClient(chromeClient);

        CustomWebViewClient webViewClient = new CustomWebViewClient(this);
        this.jsBridge = new JsBridge(this, webView);
        webViewClient.setInteractionHandler(jsBridge);
        this.webView.setWebViewClient(webViewClient);

        // The URL sits in a nested bundle: extra key_bundle, entry key_param_1. A missing bundle
        // leaves url null.
        Bundle bundle = getIntent().getBundleExtra("key_bundle");
        if (bundle != null) {
            this.url = bundle.getString("key_param_1");
        }
        // An empty or invalid URL finishes the activity, and the return keeps loadUrl from running
        // on a finishing activity.
        if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        // Each chooser request opens a new PhotoPickPopup, whose take-picture, select-picture and
        // dismissed outcomes map to the chooser's camera, gallery and cancel callbacks.
        chromeClient.setChooserListener(new FileChooserChromeClient.WebChromeListener() {
            @Override
            public void onTitleReceived(String title) {
                getTopBar().setTitle(title);
            }

            @Override
            public void onShowChooser(FileChooserChromeClient.ChooserOptionsCallback chooser) {
                PhotoPickPopup popup = new PhotoPickPopup(FFH5Activity.this);
                popup.setListener(new PhotoPickPopup.PhotoPickListener() {
                    @Override
                    public void onTakePicture() {
                        chooser.onCamera();
                    }

                    @Override
                    public void onSelectPicture() {
                        chooser.onGallery();
                    }

                    @Override
                    public void onDismissed() {
                        chooser.onCancel();
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public FFBaseTopBar createTopBar() {
        return new FFH5TopBar(this);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // The close button starts hidden; onBackPressed shows it after the first back step within
        // the page.
        getTopBar().setCloseVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the chrome client first, whatever its code; after that, the
        // listener registered for that exact code, if any, gets it too.
        chromeClient.onActivityResult(requestCode, resultCode, data);

        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history before leaving. For example, after page A then page B,
        // the first back shows A and reveals close, and the second finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            getTopBar().setCloseVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void setRightButton(String text, String rightCallbackName) {
        if (TextUtils.isEmpty(text)) {
            getTopBar().setRightVisibility(View.GONE);
            getTopBar().setRightText("");

        } else {
            getTopBar().setRightVisibility(View.VISIBLE);
            getTopBar().setRightText(text);
        }

        this.rightCallbackName = rightCallbackName;
    }

    @Override
    public void setRightImage(String base64, String rightCallbackName) {
        // An empty image only hides the item with GONE, so it takes no space. The previously set
        // image is left as it was.
        if (TextUtils.isEmpty(base64)) {
            getTopBar().setRightVisibility(View.GONE);

        } else {
            getTopBar().setRightVisibility(View.VISIBLE);
            getTopBar().setRightImageBase64(base64);
        }

        this.rightCallbackName = rightCallbackName;
    }

    @Override
    public void onTopBarRightClick() {
        super.onTopBarRightClick();

        // The stored name goes to evaluateJs unchanged and runs as javascript: script text; with
        // no name set the click does nothing more.
        if (!TextUtils.isEmpty(rightCallbackName)) {
            jsBridge.evaluateJs(rightCallbackName);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from its parent first, then loading stops and JavaScript is
            // turned off before its state is cleared and it is destroyed.
            if (webView != null) {
                ViewParent parent = webView.getParent();

                if (null != parent) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable t) {}

        // Runs even if teardown throws, because the catch above ignores every Throwable.
        super.onDestroy();
    }

    // interface: H5Host
    @Override
    public void addActivityResultListener(int requestCode, ActivityResultListener listener) {
        activityResultListeners.put(requestCode, listener);
    }

    @Override
    public void removeActivityResultListener(int requestCode) {
        activityResultListeners.remove(requestCode);
    }

    @Override
    public void setCallbackName(String callbackName) {

    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Context getContext() {
        return this;
    }

}
