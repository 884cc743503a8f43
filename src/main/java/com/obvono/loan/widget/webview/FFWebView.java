/*
 * Configures a WebView for in-app pages and lays two child overlays on it: a thin smooth progress
 * bar pinned to the visible top and an error page created on demand. The page client reports
 * progress and failures through the WebViewCallback methods, which drive those overlays. reload
 * and goBack hide the error page again. Setup runs once in the constructor: view flags, JS
 * interface removal, download handling, settings, then the progress bar.
 */
package com.obvono.loan.widget.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.obvono.loan.R;
import com.obvono.loan.app.AnalyticsTracker;
import com.obvono.loan.mechanism.exclusionClick.SingleClickListener;
import com.obvono.ui.utils.DisplayUtils;

/**
 * description：自定义的Webview控件
 */

public class FFWebView extends WebView implements WebViewCallback {

    /**
     * Created during construction and added as a child view. All progress and scroll handling goes
     * through it.
     */
    private FFSmoothProgressBar progressBar;
   private View errorView;

    public FFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    private void initWebSettings() {
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);  // 不占用padding区域，滑动滚动条
        // Hardware layers are used only above API 23. On 23 and below, the view renders in
        // software.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //硬件加速
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 移除部分系统JS接口
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        //文件下载
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not fetched in the app. The URL goes to whatever activity handles
                // ACTION_VIEW, and NEW_TASK is needed because the context may not be an Activity.
                // If no handler exists, the exception is only printed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // enable settings
        configureSettings();
        // 初始化ProgressBar
        initProgressBar();

        AnalyticsTracker.showWebView(this);
    }

    private void initProgressBar() {
        // The bar is 2 dp tall and placed at x 0, y 0 with AbsoluteLayout params, because WebView
        // positions its children absolutely.
        int progressHeight = DisplayUtils.Companion.dpToPx(2);
        progressBar = new FFSmoothProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, progressHeight, 0, 0));
        Drawable drawable = getResources().getDrawable(R.drawable.webview_progressbar);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // The bar shows itself through this listener whenever a new progress value arrives, and
        // hides once it reaches 100.
        progressBar.setSmoothProgressListener(new FFSmoothProgressBar.SmoothProgressListener() {
            @Override
            public void onShow() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void configureSettings() {
        WebSettings settings = this.getSettings();
        //是否显示缩放按钮
        settings.setBuiltInZoomControls(false);
        //屏蔽双击放大缩小
        settings.setSupportZoom(false);
        //保存表单数据
        settings.setSaveFormData(true);
        //保存用户名和密码
        settings.setSavePassword(true);
        //支持js
        settings.setJavaScriptEnabled(true);
        //此属性用于支持HTML中viewport属性
        settings.setUseWideViewPort(true);
        //支持DOM Storage
        settings.setDomStorageEnabled(true);
        //支持内置数据库
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getDatabasePath("databases").getAbsolutePath());
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //内容url访问
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        String userAgent = settings.getUserAgentString();
        String model = Build.MODEL;
        // Keeps the default user agent and appends the device model and a fixed app token, giving
        // a suffix like " Mobile/<model> zaxdloan/1.4.9".
        userAgent += " Mobile/" + model + " zaxdloan/1.4.9";
        settings.setUserAgentString(userAgent);

        // Every load goes to the network; nothing is served from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set only on API 21 and above, where this setting exists.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        // Absolute children scroll with the content, so copying the scroll offset into the bar's x
        // and y keeps it at the visible top edge. For example, after scrolling down 500 px, y
        // becomes 500.
        AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) progressBar.getLayoutParams());
        params.x = horiz;
        params.y = vert;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    }

    @Override
    public void reload() {
        super.reload();
        // Hides the error page once the new load starts. If that load fails, showErrorView brings
        // the page back.
        hideErrorView();
    }

    @Override
    public void goBack() {
        super.goBack();
        hideErrorView();
    }

    @Override
    public void showErrorView() {
        // The error view is inflated and added only once, then reused. Tapping it calls reload,
        // which also hides it.
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).
                    inflate(R.layout.layout_webview_inner_error, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            addView(errorView);

            errorView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    reload();
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the child overlays added during setup once the view leaves the window.
        removeAllViews();
    }
}
