/*
 * Embeds the web page as a view inside MainActivity rather than in its own activity. createView
 * inflates the layout, finds the top bar and WebView, and wires the chrome client, a JsBridge
 * bound to this host and the top-bar listeners before loading the URL. The page can take over
 * closing through setCallbackName, and a real close goes through MainActivity.closeWebPage.
 * Activity results reach this view only through dispatchActivityResult, and destroyWebView tears
 * the WebView down.
 */
package com.obvono.loan.module.web.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obvono.loan.MainActivity;
import com.obvono.loan.R;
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

public class H5ContentView implements H5Host {

    private MainActivity activity;
    private String url;

    private FFH5TopBar topBar;
    private FFWebView webView;
    private FileChooserChromeClient chromeClient;
    /**
     * Keyed by request code; a later add with the same code replaces the earlier listener.
     */
    private HashMap<Integer, ActivityResultListener> activityResultListeners = new HashMap<>();

    private JsBridge jsBridge;

    private String rightCallbackName;
    /**
     * Set by the page through setCallbackName. While it is non-empty, close and back-at-root run
     * this script instead of closing.
     */
    private String callbackName;


    public H5ContentView(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public View createView() {
        // Inflated without a parent, so the caller has to attach the returned view itself.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_h5, null, false);

        topBar = rootView.findViewById(R.id.top_bar);
        webView = rootView.findViewById(R.id.webview);

        // topBar and webView have to be set before setupWebView, which uses both.
        setupWebView(rootView);
        return rootView;
    }

    public void setupWebView(View rootView) {
        chromeClient = new FileChooserChromeClient();
        webView.setWebChromeClient(chromeClient);

        CustomWebViewClient webViewClient = new CustomWebViewClient(getActivity());
        jsBridge = new JsBridge(this, webView);
        webViewClient.setInteractionHandler(jsBridge);
        webView.setWebViewClient(webViewClient);

        // Close is shown from the start, so the user can leave the whole page at any history
        // depth.
        topBar.setCloseVisibility(View.VISIBLE);
        setupTopBarListeners();

        if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) {
            // once shown: the overlay's opening would cancel a close started while it is built
            webView.post(this::closePage);
            return;
        }

        webView.loadUrl(url);
    }

    /**
     * Every result goes to the chrome client first; after that, the listener registered for that
     * exact code, if any, gets it too.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        chromeClient.onActivityResult(requestCode, resultCode, data);

        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the top-bar back, close and right clicks to goBack, handleClose and the right callback.
     * It also routes page titles and chooser requests from the chrome client.
     */
    private void setupTopBarListeners() {
        topBar.setTopBarListener(new FFBaseTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                goBack();
            }

            @Override
            public void onCloseClick() {
                handleClose();
            }

            @Override
            public void onRightClick() {
                invokeRightCallback();
            }
        });

        chromeClient.setChooserListener(new FileChooserChromeClient.WebChromeListener() {
            @Override
            public void onTitleReceived(String title) {
                topBar.setTitle(title);
            }

            @Override
            public void onShowChooser(FileChooserChromeClient.ChooserOptionsCallback chooser) {
                PhotoPickPopup popup = new PhotoPickPopup(getActivity());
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

    /**
     * For example, after page A then page B, back shows A. Back again at A has no history left and
     * goes to handleClose, which may pass the decision to the page.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            handleClose();
        }
    }

    // Lets the page intercept closing through a registered JS callback
    public void handleClose() {
        // Once a callback is set, this method never closes natively; only a closePage call then
        // closes the view.
        if (TextUtils.isEmpty(callbackName)) {
            closePage();
        } else {
            jsBridge.evaluateJs(callbackName);
        }
    }


    // interface: H5Host
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void closePage() {
        if (activity != null) {
            activity.closeWebPage();
        }
    }

    @Override
    public void setRightButton(String text, String rightCallbackName) {
        // Empty text hides the item and clears the old label; the callback name is replaced either
        // way.
        if (TextUtils.isEmpty(text)) {
            topBar.setRightVisibility(View.GONE);
            topBar.setRightText("");

        } else {
            topBar.setRightVisibility(View.VISIBLE);
            topBar.setRightText(text);
        }

        this.rightCallbackName = rightCallbackName;
    }

    @Override
    public void setRightImage(String base64, String rightCallbackName) {
        if (TextUtils.isEmpty(base64)) {
            // An empty image uses INVISIBLE, which keeps the item's space in the bar and leaves
            // the old image set.
            topBar.setRightVisibility(View.INVISIBLE);

        } else {
            topBar.setRightVisibility(View.VISIBLE);
            topBar.setRightImageBase64(base64);
        }

        this.rightCallbackName = rightCallbackName;
    }

    private void invokeRightCallback() {
        // The stored name is run as script text exactly as given; if none is set, the click does
        // nothing.
        if (!TextUtils.isEmpty(rightCallbackName)) {
            jsBridge.evaluateJs(rightCallbackName);
        }
    }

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
        // An empty or null name restores native closing in handleClose.
        this.callbackName = callbackName;
    }

    @Override
    public String getUrl() {
        return url;
    }


    /**
     * Detaches the WebView, stops loading and turns JavaScript off before clearing and destroying
     * it. Every Throwable is caught, so teardown never passes an error to the caller.
     */
    public void destroyWebView() {
        try {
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
    }

}
