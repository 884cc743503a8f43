/*
 * Starts the app inside a Flutter host and uses a remote config call to decide whether to show a
 * native splash or leave the Flutter screen as it is. When the splash is shown, an advertisement
 * request and a 2-second delay race to call routeNextScreen. That call sends the user to a
 * permission screen, a guide screen, an ad with a countdown, or the main tab, then finishes this
 * activity. A hidden web container laid over the Flutter view hosts H5 pages through public open,
 * close, hide and show methods. The splashShown and routed flags make each of the two decisions
 * happen at most once.
 */
package com.obvono.loan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.za.common.util.PreferenceStore;
import com.za.network.http.ApiClient;
import com.obvono.loan.bridge.FlutterBridge;
import com.obvono.loan.account.UserManager;
import com.obvono.loan.mechanism.JumpManager;
import com.obvono.loan.model.CmsAdvtise;
import com.obvono.loan.module.web.view.H5ContentView;
import com.obvono.loan.network.NetworkClient;
import com.obvono.loan.router.EnvConfig;
import com.obvono.loan.router.Navigator;
import com.obvono.loan.tools.KeyboardResizer;
import com.obvono.loan.tools.StatusBarHelper;
import com.obvono.loan.view.event.EventReportRequest;
import com.obvono.loan.view.splash.GuideActivity;
import com.obvono.loan.view.splash.PermissionActivity;
import com.obvono.ui.utils.DisplayUtils;
import com.obvono.ui.utils.ZaxdLog;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    /**
     * Web container taken from layout_main_webview and added on top of the Flutter content; it
     * stays GONE until openWebPage, and onBackPressed uses its visibility to decide whether back
     * goes to the web page.
     */
    private LinearLayout webContainer;
    /**
     * Set only by openWebPage, so it is null until the first page is opened; onActivityResult and
     * closeWebPage check for null, but onBackPressed relies on the container only being visible
     * after openWebPage.
     */
    private H5ContentView webViewController;
    private FlutterBridge flutterBridge;
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables run
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    private ViewGroup splashView;
    /**
     * Both runnables are kept in fields so that handler.removeCallbacks can match the exact
     * instance that was posted.
     */
    private Runnable proceedRunnable = () -> proceedAfterDelay();
    private Runnable decideSplashRunnable = () -> decideSplash();
    private CmsAdvtise.AdData advertise;
    private CountDownTimer skipTimer;
    private Button skipButton;
    private int skipCountdown;
    /**
     * Becomes true once decideSplash has picked either branch; a config response that arrives
     * after that is ignored.
     */
    private boolean splashShown = false;
    /**
     * Guards routeNextScreen, which both the 2-second delay and the advertisement callback can
     * call; only the first caller starts the next screen.
     */
    private boolean routed = false;
    private void proceedAfterDelay() {
        routeNextScreen();
    }
    /**
     * Runs either when the config response arrives or after the 2-second fallback, using whatever
     * native flag EnvConfig holds at that moment.
     */
    private void decideSplash() {
        if (EnvConfig.INSTANCE.isNativeEnv()) {
            showSplash();
        } else {
            disableSplash();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate because requestWindowFeature has to be called before any
        // content is added to the window.
        setupWindow();
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        flutterBridge = FlutterBridge.getInstance();
        // Set up before initWebContainer, so the web container is added to the content frame after
        // the Flutter view and draws above it.
        flutterBridge.setup(this, getFlutterView());
        initWebContainer();
        boolean hasProcess = false;
        // A deep link is followed directly only if an earlier config response was recorded; on
        // other launches the config is always loaded first and the link's url parameter is not
        // used here.
        if (EnvConfig.INSTANCE.getRecordStore().readRecorded()) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                hasProcess = true;
                String url = uri.getQueryParameter("url");
                JumpManager.getInstance().openNativeUrl(this, url);
            }
        }
        if (!hasProcess) {
            loadConfig();
        }
    }

    /**
     * Queries the client config, stores the native switch, then decides the splash immediately; if
     * no response arrives within 2000 ms, the posted fallback decides instead. Errors are only
     * logged and leave the decision to the fallback.
     */
    private void loadConfig() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", "clientConfigAPI.queryConfig");
        NetworkClient.getInstance().addParam("param_app_key", "clientConfigAPI.queryConfig.app").setSuccessCallback(new ApiClient.DataParser<String>() {
                    @Override
                    public void onData(@Nullable String data, @NotNull ApiClient.ResponseHeaders resp) {
                        try {
                            // The fallback already decided, so a late response must not show the
                            // splash a second time or change the stored flag.
                            if (splashShown) {
                                return;
                            }
                            EnvConfig.INSTANCE.getRecordStore().markRecorded();
                            JSONObject jsonObject = new JSONObject(data);
                            switchH5AndNative(jsonObject);
                            // Removing the pending fallback before running the decision keeps
                            // decideSplash from running twice.
                            handler.removeCallbacks(decideSplashRunnable);
                            decideSplashRunnable.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setErrorCallback(new ApiClient.ResultCallback() {
                    @Override
                    public void onError(@NotNull ApiClient.ApiError status, @Nullable ApiClient.ResponseHeaders headers) {
                        ZaxdLog.Companion.debug(status.getMessage());
                    }
                })
                .addParams(params).postJson();
        // decide anyway if the config does not arrive in time
        handler.postDelayed(decideSplashRunnable, 2000L);
    }

    /**
     * Marks the decision as made so a late config response is ignored, and forces EnvConfig to
     * non-native.
     */
    private void disableSplash() {
        splashShown = true;
        EnvConfig.INSTANCE.setNativeEnv(false);
    }

    /**
     * The configValue field holds a JSON string that is parsed again; a missing switchNative key
     * counts as false, while a missing or malformed configValue throws and is caught by the
     * caller.
     */
    private void switchH5AndNative(JSONObject jsonObject)throws Exception {
        String configValue = jsonObject.optString("configValue");
        JSONObject objectCV = new JSONObject(configValue);
        boolean nativeEnv = objectCV.optBoolean("switchNative", false);
        EnvConfig.INSTANCE.setNativeEnv(nativeEnv);
    }
    /**
     * Inflates the splash over the content and starts the ad request. It also schedules routing
     * after 2000 ms, so the user moves on even if no ad arrives.
     */
    private void showSplash() {
        splashShown = true;
        EnvConfig.INSTANCE.setNativeEnv(true);
        splashView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_splash,null);
        FrameLayout content = findViewById(android.R.id.content);
        content.addView(splashView);
        // Looked up through the activity after splashView is attached; this is the same button
        // that showAdView later finds inside splashView.
        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(v -> onSkipClicked(v));
        loadAdvertise();
        handler.postDelayed(proceedRunnable, 2000L);
    }

    private void onSkipClicked(View v) {
        goToMainTab();
    }

    /**
     * Asks for the first effective advertisement of type 2 and, if one is returned, routes at once
     * instead of waiting for the 2-second delay. An ad that arrives after routing has happened is
     * stored but never shown. For logged-in users it also sends an event report whose results are
     * ignored.
     */
    private void loadAdvertise() {
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> header = new HashMap<>();
        header.put("channelId", "ZAXD");
        header.put("advertiseType", "2");
        params.put("param", header);
        params.put("id", "cmsAPI.queryEffectAdvertise");
        NetworkClient.getInstance().addParam("param_app_key", "zadcms.apiaction.app").setSuccessCallback(new ApiClient.DataParser<CmsAdvtise>() {
                    @Override
                    public void onData(@Nullable CmsAdvtise data, @NotNull ApiClient.ResponseHeaders resp) {
                        if (data != null && data.getDataList() != null && data.getDataList().size() > 0) {
                            advertise = data.getDataList().get(0);
                            routeNextScreen();
                        }
                    }
                })
                .setErrorCallback(new ApiClient.ResultCallback() {
                    @Override
                    public void onError(@NotNull ApiClient.ApiError status, @Nullable ApiClient.ResponseHeaders headers) {
                        ZaxdLog.Companion.debug(status.getMessage());
                    }
                })
                .addParams(params).postJson();
        if (UserManager.Companion.getInstance().isLoggedIn()) {
            new EventReportRequest(new ApiClient.DataParser<String>() {
                @Override
                public void onData(@Nullable String data, @NotNull ApiClient.ResponseHeaders resp) {

                }
            }, new ApiClient.ResultCallback() {
                @Override
                public void onError(@NotNull ApiClient.ApiError status, @Nullable ApiClient.ResponseHeaders headers) {

                }
            }).loadData();
        }
    }

    /**
     * The order of checks matters: the permission screen comes before the guide screen, and both
     * finish this activity without looking at the ad. The ad is shown only when both preferences
     * are already true.
     */
    private void routeNextScreen() {
        if (routed) {
            return;
        }
        routed = true;
        if (!PreferenceStore.INSTANCE.getBoolean("has_show_permission")) {
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
            return;
        }
        if (!PreferenceStore.INSTANCE.getBoolean("has_show_introduce")) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        if (advertise != null) {
            showAdView();
        } else {
            goToMainTab();
        }
    }
    /**
     * Sizes the bottom image as 103/375 of the screen width using integer division; a 1080-pixel
     * screen gives 1080*103/375 = 296. The ad picture is then chosen by width: above 1080 uses the
     * third URL, above 750 the second, and otherwise the first. A 1080-pixel screen therefore gets
     * the second URL, and an empty URL falls back to the next lower one.
     */
    private void showAdView() {
        skipButton.setVisibility(View.VISIBLE);
        SimpleDraweeView imgAd = splashView.findViewById(R.id.img_ad);
        ImageView imgBottom = splashView.findViewById(R.id.img_bottom);
        Button btnSkip = splashView.findViewById(R.id.btn_skip);
        // scale the bottom image height with the screen width
        int screenWidth = DisplayUtils.Companion.getScreenWidth();
        int logoHeight = screenWidth * 103 / 375;
        ViewGroup.LayoutParams params = imgBottom.getLayoutParams();
        params.height = logoHeight;
        imgBottom.setLayoutParams(params);
        // load ad pic
        String pic = advertise.getAdvertisePictureFirstUrl();
        if (screenWidth > 1080 && !TextUtils.isEmpty(advertise.getAdvertisePictureThirdUrl())) {
            pic = advertise.getAdvertisePictureThirdUrl();
        } else if (screenWidth > 750 && !TextUtils.isEmpty(advertise.getAdvertisePictureSecondUrl())) {
            pic = advertise.getAdvertisePictureSecondUrl();
        }
        imgAd.setImageURI(pic);
        if (!TextUtils.isEmpty(advertise.getAdvertiseLink())) {
            imgAd.setOnClickListener(v -> onAdClicked(v));
        }
        // Countdown defaults to 3 seconds unless the ad supplies a show time.
        skipCountdown = 3;
        if (!TextUtils.isEmpty(advertise.getAdvertiseShowTime())) {
            skipCountdown = Integer.parseInt(advertise.getAdvertiseShowTime());
        }
        // The extra 200 ms keeps the last whole-second tick from being dropped. Each tick shows
        // the current value and then decrements it, so a show time of 3 shows 3, 2, 1 before
        // onFinish opens the main tab.
        skipTimer = new CountDownTimer(skipCountdown *1000 + 200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSkip.setText("跳过" + skipCountdown);
                skipCountdown--;
            }

            @Override
            public void onFinish() {
                goToMainTab();
            }
        };
        skipTimer.start();
    }

    /**
     * Opens the main tab before the ad link, so the link's page opens on top of the main tab while
     * this activity finishes.
     */
    private void onAdClicked(View v) {
        goToMainTab();
        Navigator.INSTANCE.openSchema(this, advertise.getAdvertiseLink());
    }

    /**
     * Cancelling the timer stops a later onFinish from starting a second main tab after the skip
     * button or the ad was tapped.
     */
    private void goToMainTab() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    /**
     * The inflated parent is cleared first because a view that still has a parent cannot be added
     * to another ViewGroup. KeyboardResizer is attached to the container itself.
     */
    private void initWebContainer() {
        FrameLayout content = findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.layout_main_webview, null);
        this.webContainer = rootView.findViewById(R.id.lyt_webview);
        if (this.webContainer.getParent()!=null) {
            ((ViewGroup)this.webContainer.getParent()).removeAllViews();
        }
        content.addView(this.webContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webContainer.setLayoutParams(params);
        this.webContainer.setVisibility(View.GONE);
        KeyboardResizer.attach(this.webContainer);
    }

    @Override
    public void onBackPressed() {
        // While a web page is shown, back goes to the web controller instead of closing the
        // activity.
        if (this.webContainer.getVisibility()==View.VISIBLE) {
            this.webViewController.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri uri = getIntent().getData();
        if (uri != null) {
            String url = uri.getQueryParameter("url");
            JumpManager.getInstance().scheduleAction(url);
        }
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarHelper.setLightStatusBar(this.getWindow());
    }

    /**
     * Forwards every result to both the web controller and the Flutter bridge when they exist, and
     * neither filters by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.webViewController!=null) {
            this.webViewController.dispatchActivityResult(requestCode, resultCode, data);
        }
        if (this.flutterBridge!=null) {
            this.flutterBridge.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call builds a new H5ContentView and replaces whatever the container held, then plays
     * the open animation and tells Flutter the web page is shown.
     */
    public void openWebPage(String url) {
        this.hideKeyboard();
        this.webContainer.setVisibility(View.VISIBLE);
        this.webViewController = new H5ContentView(this, url);
        this.webContainer.removeAllViews();
        View rootView = this.webViewController.createView();
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.webContainer.addView(rootView);
        this.webContainer.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.page_open_enter);
        webContainer.setAnimation(anim);
        anim.start();
        FlutterBridge.getInstance().notifyWebShowHide("show");
    }

    /**
     * The container is hidden, its web view destroyed and Flutter told "hide" only when the exit
     * animation ends. User info is synced right away, without waiting for the animation.
     */
    public void closeWebPage() {
        this.hideKeyboard();
        this.webContainer.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.page_close_exit);
        this.webContainer.setAnimation(anim);
        anim.start();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                webContainer.setVisibility(View.GONE);
                if (webViewController != null) {
                    webViewController.destroyWebView();
                }
                webContainer.removeAllViews();
                FlutterBridge.getInstance().notifyWebShowHide("hide");
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        FlutterBridge.getInstance().syncUserInfo();
    }

    /**
     * Only toggles visibility and keeps the current web page and controller, unlike closeWebPage.
     */
    public void hideWebPage() {
        this.webContainer.setVisibility(View.GONE);
        this.hideKeyboard();
    }

    public void showWebPage() {
        this.webContainer.setVisibility(View.VISIBLE);
        this.hideKeyboard();
    }

    /**
     * Uses the web container's window token, so it works whether or not the container is visible.
     * Any failure is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager!=null) {
                inputMethodManager.hideSoftInputFromWindow(webContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
