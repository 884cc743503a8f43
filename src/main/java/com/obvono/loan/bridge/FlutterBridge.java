/*
 * Connects the Flutter UI to Android-side services over two method channels. The main channel
 * takes calls from Dart, such as device and package info, crypto helpers, key-value storage,
 * analytics, one-key login and upgrade downloads. It also lets native code push events and
 * requests back to Dart: login, trade password, user info and app state. The face channel starts a
 * liveness check under a camera permission, and onActivityResult, matched by request code 133,
 * sends the outcome back as JSON. setup must run first, since all outbound methods use the
 * channels and activity it stores.
 */
package com.obvono.loan.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.jalvilin.upgrade.UpgradeCallback;
import com.jalvilin.upgrade.UpgradeManager;
import com.obvono.loan.MainActivity;
import com.obvono.loan.app.AnalyticsTracker;
import com.obvono.loan.app.BuglyInit;
import com.obvono.loan.app.ForegroundMonitor;
import com.obvono.loan.mechanism.JumpManager;
import com.obvono.loan.mechanism.jpush.PushUrlDispatcher;
import com.obvono.loan.module.login.OneKeyLoginManager;
import com.obvono.loan.tools.ChannelUtils;
import com.obvono.loan.tools.DeviceInfo;
import com.obvono.loan.tools.HandlerUtils;
import com.obvono.loan.tools.InstalledAppUtils;
import com.obvono.loan.tools.Logger;
import com.obvono.loan.tools.PreferencesHelper;
import com.obvono.loan.tools.ToastHelper;
import com.obvono.loan.tools.crypto.AesUtils;
import com.obvono.loan.tools.crypto.RsaUtils;
import com.obvono.loan.tools.device.DeviceIdHelper;
import com.obvono.loan.tools.device.SystemInfo;
import com.obvono.loan.tools.device.OtherDeviceInfo;
import com.minofen.liveness.ZALivenessSDK;
import com.minofen.liveness.model.LivenessBean;
import com.obvono.ui.utils.DisplayUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one activity and two channels for the whole process, so a second setup call rebinds every
 * later call to the new activity and messenger.
 */
public class FlutterBridge {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static FlutterBridge instance;

    /**
     * Set only by setup; the openH5Page, login and trade-password paths and the permission
     * requests all act on it.
     */
    private MainActivity activity;
    private MethodChannel mainChannel;
    private MethodChannel faceChannel;

    /**
     * The first call creates the instance with null fields, so any invoke method called before
     * setup fails on a null mainChannel.
     */
    public static FlutterBridge getInstance() {
        if (instance == null) {
            instance = new FlutterBridge();
        }
        return instance;
    }

    /**
     * Registers both incoming handlers, then hooks the upgrade and foreground listeners so their
     * state changes are relayed to Dart on mainChannel. Later calls replace those listeners.
     */
    public void setup(MainActivity activity, BinaryMessenger binaryMessenger) {
        this.activity = activity;
        this.mainChannel = new MethodChannel(binaryMessenger, "com.obvono.loan/main_bridge");

		//人脸识别通道
		this.faceChannel = new MethodChannel(binaryMessenger, "com.obvono.loan/face_bridge");
		// Only startFaceDetection is handled. Any other method name leaves the switch without
		// calling result.
		faceChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
			@Override
			public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
				switch (call.method) {
					// Detection starts only after camera permission is granted. On denial nothing
					// is sent back on this channel, so Dart gets no face callback.
					case "startFaceDetection": {
						PermissionsUtil.TipInfo deniedHint = new PermissionsUtil.TipInfo(null, "没有访问摄像头的权限，请确认您已经授权", null, null);
						PermissionsUtil.requestPermission(activity, new PermissionListener() {
							@Override
							public void permissionGranted(@NonNull String[] permissions) {
								LivenessBean livenessBean = new LivenessBean();
								livenessBean.duration = 15f;
								// Request code 133 is the same value onActivityResult checks. The
								// two must stay equal or the liveness result is ignored.
								ZALivenessSDK.getInstance().startDetect(activity, livenessBean, 133);
							}

							@Override
							public void permissionDenied(@NonNull String[] permissions) {
							}
						}, new String[]{Manifest.permission.CAMERA}, true, deniedHint);
						break;
					}
				}
			}
		});


        //flutter 调用原生方法
        this.mainChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull final MethodCall call, @NonNull final MethodChannel.Result result) {
                // Each case reads named arguments from the call map. Cases that only trigger an
                // action return without calling result, while queries reply through
                // result.success, some of them later from a callback.
                switch (call.method) {
                    case "get_device_info": {
                        // Fields are added one by one inside a single try. A JSONException stops
                        // the remaining puts, but the partly filled object is still sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("deviceId", DeviceInfo.getDeviceId());//deviceId
                            jsonObject.put("osVersion", SystemInfo.getOsVersion());//设备系统版本信息
                            jsonObject.put("appChannelId", ChannelUtils.getChannel());//appChannelId
                            jsonObject.put("iccid", DeviceInfo.getIccid());
                            jsonObject.put("macAddr", DeviceInfo.getMacAddress());//设备mac
                            jsonObject.put("model", Build.MODEL);
                            jsonObject.put("", DeviceInfo.getSecondaryId());
                            jsonObject.put("androidId", DeviceInfo.getAndroidId());//AndroidId
                            jsonObject.put("systemVersion", Build.VERSION.RELEASE);//SystemVersionName
                            jsonObject.put("screenWidth", DisplayUtils.Companion.getScreenWidth());//屏幕宽
                            jsonObject.put("screenHeight", DeviceInfo.getScreenHeight());//屏幕高
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reply is the JSON text, not a map, so Dart must decode it.
                        result.success(jsonObject.toString());
                        break;
                    }
                    // Delegates to openH5Page, which does nothing if setup never stored an
                    // activity.
                    case "start_h5": {
                        String url = call.argument("url");
                        openH5Page(url);
                        break;
                    }
                    // The crypto cases pass content and key straight to the helpers and reply with
                    // whatever those return. Any null argument is handed on unchanged.
                    case "encrypt_AES": {
                        String content = call.argument("content");
                        String key = call.argument("key");
                        result.success(AesUtils.encrypt(content, key));
                        break;
                    }
                    case "decrypt_AES": {
                        String content = call.argument("content");
                        String key = call.argument("key");
                        result.success(AesUtils.decrypt(content, key));
                        break;
                    }
                    case "encrypt_RSA": {
                        String content = call.argument("content");
                        String key = call.argument("key");
                        result.success(RsaUtils.encryptWithPublicKey(content, key));
                        break;
                    }
                    case "decrypt_RSA": {
                        String content = call.argument("content");
                        String key = call.argument("key");
                        result.success(RsaUtils.decryptWithPrivateKey(content, key));
                        break;
                    }
                    // Despite the method name, the reply is RsaUtils.sign applied to content with
                    // key.
                    case "encrypt_Md5_RSA": {
                        String content = call.argument("content");
                        String key = call.argument("key");
                        result.success(RsaUtils.sign(content, key));
                        break;
                    }

                    case "show_toast": {
                        String message = call.argument("message");
                        ToastHelper.show(message);
                        break;
                    }

                    // Maps an optional level string to one of four Logger calls, falling back to
                    // debug.
                    case "log": {
                        String message = call.argument("message");
                        String level = call.argument("level");
                        // An empty or missing level logs at debug and returns from onMethodCall
                        // directly, skipping the level matching below.
                        if (TextUtils.isEmpty(level)) {
                            Logger.debug(message);
                            return;
                        }
                        // Starts at 1 (info) because the hash-73 branch only resets it to -1 when
                        // equals fails. A match in that branch therefore keeps info.
                        int levelIndex = 1;
                        // Narrows candidates by hashCode, then confirms with equals. Any mismatch
                        // at either step sets -1, which the switch below treats as debug.
                        int hashCode = level.hashCode();
                        if (hashCode != 73) {
                            if (hashCode != 87) {
                                switch (hashCode) {
                                    case 68:
                                        if (level.equals("")) {
                                            levelIndex = 0;
                                            break;
                                        }
                                        levelIndex = -1;
                                        break;
                                    case 69:
                                        if (level.equals("")) {
                                            levelIndex = 3;
                                            break;
                                        }
                                        levelIndex = -1;
                                        break;
                                    default:
                                        levelIndex = -1;
                                        break;
                                }
                            } else if (level.equals("")) {
                                levelIndex = 2;
                            } else {
                                levelIndex = -1;
                            }
                        } else if (!level.equals("")) {
                            levelIndex = -1;
                        }
                        // Indexes 0 to 3 select debug, info, warn and error. -1 and anything else
                        // fall to debug.
                        switch (levelIndex) {
                            case 0:
                                Logger.debug(message);
                                break;
                            case 1:
                                Logger.info(message);
                                break;
                            case 2:
                                Logger.warn(message);
                                break;
                            case 3:
                                Logger.error(message);
                                break;
                            default:
                                Logger.debug(message);
                        }
                        break;
                    }

                    // The value is stored first, so the permission request below does not affect
                    // what is saved.
                    case "saveStorage": {
                        String key = call.argument("key");
                        String content = call.argument("content");
                        PreferencesHelper.putString(key, content);
                        //显示权限引导页时申请权限
                        if (!TextUtils.isEmpty(key) && key.equals("key_show_permission_page")) {
                            // Writing this one key also triggers a request for phone-state and
                            // storage permissions. Both listener callbacks are empty, so the
                            // outcome changes nothing here.
                            String[] permissionArray = new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            PermissionsUtil.requestPermission(FlutterBridge.this.activity, new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {

                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {

                                }
                            }, permissionArray, false, null);
                        }
                        break;
                    }
                    // Replies with the stored string for the key, as PreferencesHelper returns it.
                    case "getStorage": {
                        String key = call.argument("key");
                        result.success(PreferencesHelper.getString(key));
                        break;
                    }

                    // Removes the key without replying to Dart.
                    case "removeStorage": {
                        String key = call.argument("key");
                        PreferencesHelper.removeString(key);
                        break;
                    }

                    // versionName and versionCode are fixed string literals, not read from the
                    // installed package. The other fields are gathered at call time and serialized
                    // the same way as get_device_info.
                    case "getPackageInfo": {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("packageName", "");//packageName
                            jsonObject.put("versionName", "1.4.9");//versionName
                            jsonObject.put("versionCode", "149");//versionCode
                            jsonObject.put("appChannelId", ChannelUtils.getChannel());//channelId
                            jsonObject.put("manuFacturer", Build.MANUFACTURER);//manufacturer
                            jsonObject.put("model", Build.MODEL);//model
                            jsonObject.put("osVersion", SystemInfo.getOsVersion());//设备系统版本信息

                            jsonObject.put("osLanguage", SystemInfo.getLanguage());//语言
                            jsonObject.put("devId", DeviceIdHelper.getAppId());
                            jsonObject.put("", JPushInterface.getRegistrationID(activity));
                            jsonObject.put("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());  //神策的匿名ID
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        result.success(jsonObject.toString());
                        break;
                    }

                    case "getDeviceStatus": {
                        result.success("");
                        break;
                    }

                    case "getOtherDeviceInfo": {
                        result.success(OtherDeviceInfo.toJsonString());
                        break;
                    }

                    // Replies with whatever InstalledAppUtils.getAppList returns, with no
                    // conversion here.
                    case "getAppList": {
                        result.success(InstalledAppUtils.getAppList());
                        break;
                    }

                    // Dart calls this once its side is up, which marks the push dispatcher and
                    // jump manager ready in that order.
                    case "onFlutterStart": {
                        PushUrlDispatcher.getInstance().markReady(); //标记flutter已初始化完成
                        JumpManager.getInstance().markReady();
                        break;
                    }

                    // The static analytics properties are serialized to a string before sending.
                    case "getSensorsStaticProperty": {
                        result.success(AnalyticsTracker.getStaticProperties(activity).toString());
                        break;
                    }
                    // The properties map is passed raw as received from the channel.
                    case "sensorsTrack": {
                        String event = call.argument("eventName");
                        Map properties = call.argument("properties");
                        AnalyticsTracker.trackEvent(event, properties);
                        break;
                    }
                    case "sensorsLogin": {
                        String loginId = call.argument("identify");
                        AnalyticsTracker.login(loginId);
                        break;
                    }
                    case "postBuglyException": {
                        String message = call.argument("message");
                        String stack = call.argument("stack");
                        BuglyInit.reportFlutterError(message, stack);
                        break;
                    }
                    // The reply is sent later from the ID callback, not before break, so Dart
                    // waits until DeviceIdHelper reports an id.
                    case "getImeiIdfa": {
                        DeviceIdHelper.getDeviceId(new DeviceIdHelper.IdCallback() {
                            @Override
                            public void onResult(String id) {
                                result.success(id);
                            }
                        });
                        break;
                    }
                    // Creates a fresh manager per call and answers with the boolean from its
                    // listener when that fires.
                    case "oneKeyAuthSupport": {
                        new OneKeyLoginManager().checkPermissionAndLogin(new OneKeyLoginManager.LoginResultListener() {
                            @Override
                            public void onResult(boolean supported) {
                                result.success(supported);
                            }
                        });
                        break;
                    }
                    // Fire-and-forget: no reply is sent, and any outcome reaches Dart through
                    // other channel calls.
                    case "startOneKeyAuth": {
                        new OneKeyLoginManager().startOneKeyLogin();
                        break;
                    }
                    // Starts the download. Progress comes back through the UpgradeCallback that
                    // setup registers, which calls onUpdateState.
                    case "update_android": {
                        String linkUrl = call.argument("fileUrl");
                        String extra = call.argument("");
                        UpgradeManager.getInstance().startDownload(linkUrl, extra);
                        break;
                    }
                    // Unknown method names reply notImplemented, so Dart sees a
                    // MissingPluginException-style error instead of waiting forever.
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });

        // Each state change from the upgrade manager becomes an android_update_state call to Dart.
        UpgradeManager.getInstance().setCallback(new UpgradeCallback() {
            @Override
            public void onStateChanged(int state, int progress) {
                onUpdateState(state, progress);
            }
        });

        // Forwards the foreground monitor's state string unchanged as onAppStateChange.
        ForegroundMonitor.getInstance().setListener(new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onStateChanged(String state) {
                mainChannel.invokeMethod("onAppStateChange", state);
            }
        });
    }

    /**
     * Wraps state and progress into JSON text, for example state 2 and progress 40 as
     * {"state":2,"progress":40}. A JSONException still sends whatever was put.
     */
    public void onUpdateState(int state, int progress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", state);
            jsonObject.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mainChannel.invokeMethod("android_update_state", jsonObject.toString());
    }

    /**
     * H5业务
     */
    private void openH5Page(final String url) {
        // Logs the URL even when no activity is set and nothing is opened.
        Logger.debug("url = " + url);
        if (activity != null) {
            activity.openWebPage(url);
        }
    }

    /**
     * Sends no arguments and ignores any reply.
     */
    public void notifyLogout() {
        this.mainChannel.invokeMethod("logout", null);
    }

    /**
     * Hands the login flow to Dart and reports back through callback. Whatever Dart replies, the
     * web page is shown again afterwards.
     */
    public void requestLogin(boolean originLogin, final LoginCallback callback) {
        // an answer within the delay takes it back
        final Runnable loading = () -> showLoading();
        // The delayed hide is scheduled only when no auth model is stored. If Dart answers within
        // 500 ms, removeCallbacks cancels it before it runs.
        if (TextUtils.isEmpty(PreferencesHelper.getString("KEY_AUTH_MODEL"))) {
            // 延迟500ms展示loading
            HandlerUtils.postDelayed(loading, 500L);
        }

        // All three reply paths follow the same order: notify the callback, cancel the pending
        // hide, then show the web page, so the page is visible whether or not the hide ran.
        mainChannel.invokeMethod("request_login", originLogin, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A null reply is passed on as null. Any other object is sent as its toString
                // text.
                callback.onSuccess(result == null ? null : result.toString());
                HandlerUtils.removeCallbacks(loading);
                activity.showWebPage();
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onFailure();
                HandlerUtils.removeCallbacks(loading);
                activity.showWebPage();
            }

            @Override
            public void notImplemented() {
                callback.onFailure();
                HandlerUtils.removeCallbacks(loading);
                activity.showWebPage();
            }
        });
    }

    /**
     * Despite its name this only hides the web page, and it assumes setup has stored an activity.
     */
    private void showLoading() {
        activity.hideWebPage();
    }

    /**
     * Asks Dart to produce a key for str. Errors and notImplemented both report null, so callers
     * must treat null as failure.
     */
    public void getEncryptKey(String str, final StringCallback callback) {
        mainChannel.invokeMethod("get_encrypt_key", str, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                callback.onResult(result == null ? null : result.toString());
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onResult(null);
            }

            @Override
            public void notImplemented() {
                callback.onResult(null);
            }
        });
    }

    /**
     * Passes the state string to Dart unchanged and ignores any reply.
     */
    public void notifyWebShowHide(String state) {
        mainChannel.invokeMethod("on_web_show_hide", state);
    }

    public void notifyPushMessageOpen(String url) {  //点击push消息后通知flutter
        Logger.debug("Android: on_push_message_open, url = " + url);
        mainChannel.invokeMethod("on_push_message_open", url);
    }

    /**
     * Sends a one-way sync request with no arguments and does not wait for an answer.
     */
    public void syncUserInfo() {
        mainChannel.invokeMethod("sync_user_info", null);
    }

    /**
     * Unlike getEncryptKey, every failure path reports an empty string, so the callback never
     * receives null.
     */
    public void requestUserInfo(final UserInfoCallback callback) {
        mainChannel.invokeMethod("request_user_info", null, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                callback.onResult(result == null ? "" : result.toString());
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onResult("");
            }

            @Override
            public void notImplemented() {
                callback.onResult("");
            }
        });
    }

    //跳转原生页面
    public void startNativePage(String path) {
        mainChannel.invokeMethod("start_native_page", path);
    }


    /**
     * 交易密码
     */
    public void requestTradePwd(String tradePwdInfo, final LoginCallback callback) {
        // an answer within the delay takes it back
        final Runnable hide = new Runnable() {
            // Runs on the handler after 400 ms unless a reply to trade_pwd removes it first.
            public void run() {
                activity.hideWebPage();
            }
        };
        // Unlike requestLogin, the delayed hide is always scheduled here, with no preference
        // check.
        HandlerUtils.postDelayed(hide, 400L);

        // Each reply path calls the callback, cancels the pending hide, then shows the web page
        // again.
        mainChannel.invokeMethod("trade_pwd", tradePwdInfo, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                callback.onSuccess(result == null ? null : result.toString());
                HandlerUtils.removeCallbacks(hide);
                activity.showWebPage();
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onFailure();
                HandlerUtils.removeCallbacks(hide);
                activity.showWebPage();
            }

            @Override
            public void notImplemented() {
                callback.onFailure();
                HandlerUtils.removeCallbacks(hide);
                activity.showWebPage();
            }
        });
    }

    /**
     * Used by getEncryptKey, where null means Dart failed or did not implement the method.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    public void startOtpAuth() {
        mainChannel.invokeMethod("startOtpAuth", null);
    }

    public void cancelLogin() {
        mainChannel.invokeMethod("cancelLogin", null);
    }

    public void notifyOneKeyAuthOpen() {
        mainChannel.invokeMethod("onOneKeyAuthOpen", null);
    }

    public void openOutUrl(String url) {
        mainChannel.invokeMethod("openOutUrl", url);
    }

	/**
	 * 回传人脸识别结果
	 */
	public void sendFaceDetectionCallback(String callbackString) {
		faceChannel.invokeMethod("callBackFaceDetection", callbackString);
	}

    /**
     * Any successful reply counts as true whatever its value. Only error and notImplemented give
     * false.
     */
    public void requestOneKeyAuth(String serviceToken, final BoolCallback callback) {
        mainChannel.invokeMethod("requestOneKeyAuth", serviceToken, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                callback.onResult(true);
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onResult(false);
            }

            @Override
            public void notImplemented() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Shared by requestLogin and requestTradePwd. onSuccess gets Dart's reply as text, or null for
     * a null reply.
     */
    public interface LoginCallback {
        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Used by requestUserInfo, which sends an empty string rather than null on failure.
     */
    public interface UserInfoCallback {
        void onResult(String result);
    }

    /**
     * Used by requestOneKeyAuth to report whether Dart answered successfully.
     */
    public interface BoolCallback {
        void onResult(boolean result);
    }

	/**
	 * Handles only the face-detection result. Other request codes are ignored, so the activity can
	 * pass every result through here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 133) {
			// Any non-OK result code, including a cancelled screen, is reported as error code -1
			// without reading data.
			if (resultCode == Activity.RESULT_OK) {
				handleFaceResult(data);
			} else {
				handleFaceError(-1);
			}
		}
	}

	private void handleFaceResult(Intent data) {
		// Reads the bean the liveness screen returned under key_bean. Its result field decides
		// between success and error.
		LivenessBean livenessBean = data.getParcelableExtra("key_bean");
		int result = livenessBean.result;
		// On success the reply carries the best image as base64 with numeric code 1. Failures go
		// through handleFaceError with the SDK's result code.
		if (result == ZALivenessSDK.ZA_DETECT_SUCCESS) {
			String bestImageBase64 = livenessBean.bestImage;
			JSONObject response = new JSONObject();
			JSONObject body = new JSONObject();
			try {
				body.put("faceImage", bestImageBase64);
				// Here code is the int 1, while buildFaceResponse stores the error code as a
				// string, so Dart must accept both types.
				body.putOpt("code", 1);
				response.putOpt("response", body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendFaceDetectionCallback(response.toString());
		} else {
			handleFaceError(result);
		}
	}

	/**
	 * Both the cancelled-activity path (-1) and SDK detection failures end here and are sent on
	 * the face channel.
	 */
	private void handleFaceError(int result) {
		String msg = "";
		switch (result) {
			case -7:
				msg = "";
				break;

			case -6:
				msg = "";
				break;

			case -5:
				msg = "";
				break;

			case -4:
				msg = "";
				break;

			case -3:
				msg = "";
				break;

			case -2:
				msg = "";
				break;

			case -1:
				msg = "";
				break;

			default:
				msg = "";
				break;
		}
		// The int code becomes a string by concatenation, so -3 is sent as "-3".
		JSONObject response = buildFaceResponse(result + "", msg);
		sendFaceDetectionCallback(response.toString());
	}

	/**
	 * Builds the error shape: a response object holding message and code, plus a top-level
	 * callbackId of -1 that the success reply lacks.
	 */
	private JSONObject buildFaceResponse(String code, String msg) {
		JSONObject response = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			body.put("message", msg);
			body.putOpt("code", code);
			response.putOpt("response", body);
			response.putOpt("callbackId", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
