/*
 * Drives SIM-based one-tap login through PhoneNumberAuthHelper. The constructor registers a token
 * listener and builds the auth screen. checkPermissionAndLogin asks for permission, checks network
 * support and pre-logs in, and startOneKeyLogin requests the login token. Token callbacks are
 * handled as tasks posted through HandlerUtils. Each outcome goes to the OneKeyLoginListener when
 * one is set and to FlutterBridge otherwise. A successful login stores a preferences flag, and the
 * next construction reads that flag to pre-tick the privacy checkbox.
 */
package com.obvono.loan.module.login;

import android.Manifest;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.obvono.loan.app.AnalyticsTracker;
import com.obvono.loan.app.ZALoanApp;
import com.obvono.loan.bridge.FlutterBridge;
import com.obvono.loan.tools.HandlerUtils;
import com.obvono.loan.tools.PreferencesHelper;
import com.obvono.loan.tools.ToastHelper;

/**
 * 一键登录管理类
 */
public class OneKeyLoginManager {

    /**
     * Obtained once in initAuthHelper with this instance's token listener. Every later method uses
     * it to request tokens and to hide loading or close the auth screen.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Preferences key. onLoginResult writes "yes" under it after a successful login, and configUi
     * treats any non-empty value as a prior login.
     */
    private String loginRecordKey = "loginRecords";
    private boolean busy = false;
    private AuthUIConfig authUiConfig;
    private OneKeyLoginListener listener;

    /**
     * Indexed by resolveEnvIndex, so positions 0, 1 and 2 match the DEV, TEST and any other build
     * environment. privacyUrls below follows the same order.
     */
    private String[] serviceAgreementUrls = {"https://activity.lender.example/contract/zhucefuwu.html",
            "https://activity.lender.example/contract/zhucefuwu.html",
            "https://activity.lender.example/contract/zhucefuwu.html"};
    private String[] privacyUrls = {"https://activity.lender.example/contract/yinsishengming.html",
            "https://activity.lender.example/contract/yinsishengming.html",
            "https://activity.lender.example/contract/yinsishengming.html"};

    /**
     * Builds the helper and the auth UI immediately, so the remembered-login state used by
     * configUi is whatever is stored when the manager is created.
     */
    public OneKeyLoginManager() {
        initAuthHelper();
    }

    private void initAuthHelper() {
        // Both callbacks only pass the raw JSON to HandlerUtils.post, so handleLoginToken and
        // handleTokenFailure run as posted tasks rather than inside the SDK callback.
        TokenResultListener tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String resultJson) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginToken(resultJson);
                    }
                });
            }

            @Override
            public void onTokenFailed(final String resultJson) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        handleTokenFailure(resultJson);
                    }
                });
            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(ZALoanApp.getLoanContext(), tokenListener);
        authHelper.setDebugMode(false);
        configUi();
    }

    /**
     * Setting a listener diverts every outcome away from FlutterBridge. Leaving it null keeps the
     * FlutterBridge path.
     */
    public void setListener(OneKeyLoginListener listener) {
        this.listener = listener;
    }

    /**
     * 进行检测，并预登录
     */
    public void checkPermissionAndLogin(final LoginResultListener resultListener) {
        // resultListener must be non-null, because every branch, both granted and denied, calls
        // it.
        PermissionsUtil.requestPermission(ZALoanApp.getLoanContext(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //检查本机SIM卡是否可以进行网络自动登录
                InitResult result = authHelper.checkAuthEnvEnable();
                // A null result counts as unsupported, so the caller gets false without any
                // pre-login attempt.
                if (null != result && result.isCan4GAuth()) {
                    startPreLogin(resultListener);
                } else {
                    resultListener.onResult(false);
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // 权限被拒绝
                resultListener.onResult(false);
            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE}, true, new PermissionsUtil.TipInfo(null, "一键登录需要读取设备信息，请确认您已经授权", null, null));
    }

    private void startPreLogin(final LoginResultListener resultListener) {
        // Success is reported as a posted task through HandlerUtils, while failure calls the
        // listener directly inside the SDK callback, so the two outcomes can reach the caller by
        // different routes.
        authHelper.preLogin(5, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(true);
                    }
                });

            }

            @Override
            public void onTokenFailed(String code, String msg) {
                resultListener.onResult(true);
            }
        });
    }

    /**
     * 启动一键登录流程
     */
    public void startOneKeyLogin() {
        // Only starts the token request. The result arrives later through the listener registered
        // in initAuthHelper, which routes it to handleLoginToken or handleTokenFailure.
        authHelper.getLoginToken(5000);
        AnalyticsTracker.trackScreen("一键登录页面");
    }

    /**
     * 配置一键登录界面
     */
    private void configUi() {
        // Read only once here, so a login recorded later does not change the checkbox state until
        // a new manager is built.
        String records = PreferencesHelper.getString(loginRecordKey);
        // Layout values go straight to the SDK builder. resolveEnvIndex picks which entry of each
        // URL array becomes the agreement and privacy link, and setPrivacyState starts the
        // checkbox ticked only when a login was recorded.
        authUiConfig = new AuthUIConfig.Builder()
                .setStatusBarColor(Color.parseColor("#FFFFFF"))             //状态栏的背景颜色
                .setLightColor(true)                                        //是否需要改变状态栏字体颜色
                .setNavColor(Color.parseColor("#FFFFFF"))                   //导航栏的背景颜色
                .setNavText("")                                             //导航栏的文字内容
                .setNavTextColor(Color.parseColor("#464646"))               //导航栏的文字颜色
                .setNavReturnImgPath("ic_onekey_auth_back")                 //导航栏返回按钮图标
                .setNavReturnImgWidth(20)                                   //导航栏返回按钮尺寸
                .setNavReturnImgHeight(25)                                  //导航栏返回按钮尺寸
                .setNavReturnScaleType(ImageView.ScaleType.FIT_XY)          //导航栏返回按钮扩展类型
                .setLogoImgPath("ic_logo")                                  //自定义的Logo图片
                .setLogoWidth(70)                                           //自定义的Logo尺寸
                .setLogoHeight(70)                                          //自定义的Logo尺寸
                .setLogoOffsetY(40)                                         //logo的y偏移量
                .setSloganHidden(true)                                      //Logo文字是否显示
                .setNumberColor(Color.parseColor("#333333"))                //手机号码文字颜色
                .setNumberSize(22)                                          //手机号码文字尺寸
                .setNumFieldOffsetY(150)                                    //号码框y偏移量
                .setLogBtnText("一键登录")                                  //登录按钮文字内容
                .setLogBtnTextColor(Color.WHITE)                            //登录按钮文字内容颜色
                .setLogBtnTextSize(17)                                      //文字尺寸
                .setLogBtnHeight(50)                                        //按钮高
                .setLogBtnMarginLeftAndRight(30)                            //按钮距离左右间距
                .setLogBtnOffsetY(221)                                      //按钮y偏移量
                .setLogBtnBackgroundPath("bg_auth_btn")                     //按钮背景图片
                .setSwitchAccText("其他手机号登录")                         //自定义切换账号文字
                .setSwitchAccTextColor(Color.parseColor("#999999"))         //切换文字颜色
                .setSwitchAccTextSize(15)                                   //切换文字尺寸
                .setSwitchOffsetY_B(30)                                     //切换按钮距离底部偏移

                .setPrivacyBefore("登录即代表同意")                         //协议前文字内容
                .setAppPrivacyOne("注册服务协议", serviceAgreementUrls[resolveEnvIndex()]).setAppPrivacyTwo("隐私政策", privacyUrls[resolveEnvIndex()])
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#333333"))//协议字体颜色
                .setPrivacyTextSize(12)                                     //协议字体大小
                .setPrivacyMargin(50)                                       //协议二侧间距
                .setPrivacyOffsetY(291)                                     //协议y偏移量
                .setProtocolGravity(Gravity.LEFT)                           //协议文字对齐方式
                .setPrivacyState(!TextUtils.isEmpty(records))               //记住按钮状态

                .setCheckboxHidden(false)                                   //是否隐藏check按钮
                .setUncheckedImgPath("ic_checkbox_unchecked")               //非选中状态下check按钮的图片
                .setCheckedImgPath("ic_checkbox_checked")                   //选中状态下check按钮的图片
                .setCheckBoxWidth(14)                                       //check按钮尺寸
                .setCheckBoxHeight(14)                                      //check按钮尺寸

                .create();
        // configUi runs only from initAuthHelper, so this config is attached once and stays fixed
        // for the life of the manager.
        authHelper.setAuthUIConfig(authUiConfig);
    }

    /**
     * env is a fixed local set to "PRD", so this returns 2 and the last entry of each URL array is
     * used. Setting it to "DEV" or "TEST" would select 0 or 1.
     */
    private int resolveEnvIndex() {
        //当前构建环境
        String env = "PRD";
        if ("DEV".equals(env)) {
            return 0;
        } else if ("TEST".equals(env)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A failed parse or code "6000" hides loading, hands control to onAuthFallback or
     * notifyOneKeyAuthOpen, and returns without tracking the click. Any other code is treated as
     * carrying a token.
     */
    private void handleLoginToken(String resultJson) {
        TokenRet ret = JSON.parseObject(resultJson, TokenRet.class);
        if (null == ret || "6000".equals(ret.getCode())) {
            authHelper.hideLoginLoading();
            if (null != listener) {
                listener.onAuthFallback(authHelper);
            } else {
                FlutterBridge.getInstance().notifyOneKeyAuthOpen();
            }
            return;
        }
        // With a listener set, the listener owns the rest of the flow and can report back through
        // the public onLoginResult. Without one, the FlutterBridge callback calls onLoginResult
        // itself.
        String token = ret.getToken();
        if (null != listener) {
            listener.onTokenReady(authHelper, token);
        } else {
            FlutterBridge.getInstance().requestOneKeyAuth(token, new FlutterBridge.BoolCallback() {
                @Override
                public void onResult(boolean loginSuccess) {
                    onLoginResult(loginSuccess);
                }
            });
        }
        // Reached only on the token path; the early return above skips it.
        AnalyticsTracker.trackClick("一键登录页面", "（一键登录页面）号码认证按钮", null);
    }

    /**
     * Hides loading and closes the auth screen in both cases. On success it records the login for
     * the next configUi. On failure it switches to OTP login through the listener or FlutterBridge
     * and shows a toast.
     */
    public void onLoginResult(boolean loginSuccess) {
        authHelper.hideLoginLoading();
        authHelper.quitAuthActivity();
        if (loginSuccess) {
            //设置已登录的用户
            PreferencesHelper.putString(loginRecordKey, "yes");
        } else {
            if (null != listener) {
                listener.onLoginFailed(authHelper);
            } else {
                FlutterBridge.getInstance().startOtpAuth();
            }
            ToastHelper.show("一键登录失败，请使用手机号登录");
        }
    }

    /**
     * If the JSON cannot be parsed, the method returns without closing the auth screen. Every
     * parsed code closes it. Then -72931 goes to onReturnRequested or cancelLogin, and -72934 does
     * nothing more. -72932 starts the OTP fallback without a toast and tracks the other-number
     * click. Any other code starts the fallback and shows the toast.
     */
    private void handleTokenFailure(String resultJson) {
        TokenRet ret = JSON.parseObject(resultJson, TokenRet.class);
        if (null == ret) {
            return;
        }
        authHelper.quitAuthActivity();
        if (!"-72931".equals(ret.getCode())
                && !"-72934".equals(ret.getCode())) {
            if (null != listener) {
                listener.onLoginFailed(authHelper);
            } else {
                FlutterBridge.getInstance().startOtpAuth();
            }
            if (!"-72932".equals(ret.getCode())) {
                ToastHelper.show("一键登录失败，请使用手机号登录");
            }
        }
        if ("-72931".equals(ret.getCode())) {
            if (null != listener) {
                listener.onReturnRequested(authHelper);
            } else {
                FlutterBridge.getInstance().cancelLogin();
            }
            AnalyticsTracker.trackClick("一键登录页面", "（一键登录页面）返回", null);
        }
        if ("-72932".equals(ret.getCode())) {
            AnalyticsTracker.trackClick("一键登录页面", "（一键登录页面）其他手机号按钮", null);
        }
    }

    /**
     * 一键登录结果监听接口
     */
    public interface OneKeyLoginListener {
        /**
         * Receives the token from handleLoginToken; FlutterBridge.requestOneKeyAuth is skipped
         * whenever a listener is set.
         */
        void onTokenReady(PhoneNumberAuthHelper helper, String token);

        /**
         * Called after loading is hidden, when the token JSON does not parse or carries code
         * "6000".
         */
        void onAuthFallback(PhoneNumberAuthHelper helper);

        /**
         * Called from onLoginResult on failure, and from handleTokenFailure for any code other
         * than -72931 and -72934.
         */
        void onLoginFailed(PhoneNumberAuthHelper helper);

        /**
         * Called only for code -72931, after the auth screen has already been closed.
         */
        void onReturnRequested(PhoneNumberAuthHelper helper);

    }

    /**
     * 一键登录预检接口
     */
    public interface LoginResultListener {
        /**
         * false when SIM auth is unavailable or permissionDenied fires; true once pre-login finishes, whatever
         * its outcome.
         */
        void onResult(boolean checkReady);
    }
}
