/*
 * Single shared entry point that starts LivenessActivity for a liveness check, first asking for
 * the camera permission on Android 6.0 and later. startDetect stores the activity and fills
 * permissionsList through addPermission. It then either requests the missing permissions or hands
 * off to livenessDection, which throttles repeat launches and passes the bean under key_bean. The
 * public int constants name outcome codes, and ZA_DETECT_MSG names a result key.
 */
package com.minofen.liveness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minofen.liveness.model.LivenessBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口
 */
public class ZALivenessSDK {

    /**
     * 没有授权
     */
    public static int ZA_DETECT_NO_AUTH = 1;

    /**
     * sdk内部异常
     */
    public static int ZA_DETECT_INNER_ERROR = 2;

    /**
     * sdk过期
     */
    public static int ZA_DETECT_SDK_EXPIRED = 3;

    /**
     * 网络错误
     */
    public static int ZA_DETECT_NET_ERROR = 4;

    /**
     * 未匹配
     */
    public static int ZA_DETECT_NO_MATCH = -1;

    /**
     * 成功
     */
    public static int ZA_DETECT_SUCCESS = 0;

    /**
     * 参数错误
     */
    public static int ZA_DETECT_PARAM_ERROR = -2;

    /**
     * 未在规定时间内完成
     */
    public static int ZA_DETECT_OVER_TIME = -3;

    /**
     * 特征信息
     */
    public static String ZA_DETECT_MSG = "detect_msg";

    /**
     * 没有识别到人脸
     */
    public static int ZA_DETECT_NO_FACE = -4;

    /**
     * 用户取消操作
     */
    public static int ZA_DETECT_USER_CANCEL = -5;

    /**
     * 视频录制错误
     */
    public static int ZA_DETECT_START_DEVICE_ERROR = -6;

    /**
     * 仅供察看效果
     */
    public static int ZA_TRY_TO_USE = -16;

    /**
     * Holds each runtime permission not yet granted. startDetect clears it on every call so
     * entries from an earlier call do not carry over.
     */
    List<String> permissionsList = new ArrayList<>();

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 102;

    private static ZALivenessSDK zaLivenessSDK;

    /**
     * Bean
     */
    private LivenessBean mLivenessBean = null;
    /**
     * 间隔处理
     */
    private static long preCallTimeStamp = -1;

    /**
     * activity 作为参数
     */
    private Activity activity;


    private ZALivenessSDK() {
    }

    /**
     * 入口
     */
    public static ZALivenessSDK getInstance() {
        // Created lazily on first call and then reused, so activity, mLivenessBean and
        // permissionsList are shared by all callers.
        if (zaLivenessSDK == null) {
            zaLivenessSDK = new ZALivenessSDK();
        }
        return zaLivenessSDK;
    }

    /**
     * The activity must be stored before the permission check, because addPermission calls
     * checkSelfPermission on it. When permissions are requested, this call returns without
     * launching LivenessActivity.
     */
    public void startDetect(Activity mActivity, LivenessBean mBean, int requestCode) {
        this.activity = mActivity;
        ZaOcrApplications.init(mActivity);
        permissionsList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setRequestCodeAskPermissions();
            if (permissionsList.size() > 0) {
                mActivity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                livenessDection(mActivity, mBean, requestCode);
            }
        } else {
            livenessDection(mActivity, mBean, requestCode);
        }
    }
    /**
     * Launches only when more than 1000 ms have passed since the last launch, and the static
     * preCallTimeStamp changes only on a launch. Example: a launch at 5000 ms, then a call at 5800
     * gives 800, which is not above 1000, so the call is dropped silently; a call at 6001
     * launches. A null bean is replaced by a default LivenessBean.
     */
    private void livenessDection(Activity mActivity, LivenessBean mBean, int requestCode) {
        long curTime = System.currentTimeMillis();
        if (preCallTimeStamp == -1 || (curTime - preCallTimeStamp) > 1000) {
            preCallTimeStamp = curTime;
            if (mBean != null) {
                mLivenessBean = mBean;
            } else {
                mLivenessBean = new LivenessBean();
            }
            Intent intent = new Intent(mActivity, LivenessActivity.class);
            intent.putExtra("key_bean", mLivenessBean);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Adds CAMERA to the permissionsList field when it is not granted; startDetect reads that
     * field.
     */
    private List<String> setRequestCodeAskPermissions() {
        List<String> permissions = new ArrayList<>();
        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            permissions.add("CAMERA");
        return permissions;
    }
    /**
     * Adds the permission when it is not granted, whether or not a rationale applies. Returns
     * false only in the not-granted, no-rationale case. Below Android 6.0 it adds nothing and
     * returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!activity.shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

}
