/*
 * Runs a liveness check screen: a blocking progress dialog is shown while a worker thread fetches
 * a license, and only a valid cached license leads to the Detector and step animations being built
 * on the UI thread. onResume validates the bean's rule and level and opens the camera; once the
 * preview surface exists, preview frames go into the Detector, whose callbacks drive prompts
 * (onFrameDetected), step advances (onDetectionSuccess) and failure (onDetectionFailed). mCurStep
 * indexes mIDetection.mDetectionSteps and is shared by the success callback and changeType. Each
 * step's timing and outcome are recorded in customList, and every path that sets a result ends in
 * handleResult, which posts a log payload and returns the bean to the caller.
 */
package com.minofen.liveness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.minofen.liveness.log.LogInfoService;
import com.minofen.liveness.log.ZALog;
import com.minofen.liveness.log.model.CustomModel;
import com.minofen.liveness.log.model.LogInfoModel;
import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.ConUtil;
import com.minofen.liveness.util.DialogUtil;
import com.minofen.liveness.util.FaceInfoChecker;
import com.minofen.liveness.util.FaceInfoChecker.ErrorType;
import com.minofen.liveness.util.ICamera;
import com.minofen.liveness.util.IDetection;
import com.minofen.liveness.util.IFile;
import com.minofen.liveness.util.IMediaPlayer;
import com.minofen.liveness.util.Screen;
import com.minofen.liveness.util.SensorUtil;
import com.minofen.liveness.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LivenessActivity extends Activity
        implements Camera.PreviewCallback, TextureView.SurfaceTextureListener, Detector.DetectionListener {

    /**
     * Record for the step in progress; changeType replaces it with a fresh instance at each step
     * start, and the success and failure callbacks append it to customList.
     */
    private CustomModel customModel = new CustomModel();
    private IMediaPlayer mIMediaPlayer;
    private Detector mDetector;

    /**
     * Posted once per resume by handleStart; it rebuilds the step list and resets the detector,
     * then announces the first step after a 10 ms delay.
     */
    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            initDetecteSession();
            if (mIDetection.mDetectionSteps != null)
                changeType(mIDetection.mDetectionSteps.get(0), 10L);
        }
    };
    /**
     * Index of the current step in mIDetection.mDetectionSteps; while it is 0, changeType plays
     * the step's own sound instead of the "well done" sound.
     */
    private int mCurStep = 0;
    private RelativeLayout rootView;
    private IDetection mIDetection;
    /**
     * Set and cleared by the TextureView callbacks; doPreview does nothing while it is false.
     */
    private boolean mHasSurface = false;
    private LivenessBean mLivenessBean;

    private IFile mIFile;
    private LinearLayout headViewLinear;
    /**
     * Makes handleStart run once per resume; onResume clears it so the next passing frame starts a
     * new session.
     */
    private boolean isHandleStart;
    private FaceMask mFaceMask;
    private ICamera mICamera;
    private Camera mCamera;
    private Handler mainHandler;
    private TextureView camerapreview;
    private SensorUtil sensorUtil;
    private DialogUtil mDialogUtil;
    private ProgressBar mProgressBar;
    private TextView promptText;
    private FaceInfoChecker mFaceInfoChecker;
    /**
     * Counts frames that fail the face quality check; update shows a hint only once this passes
     * 10.
     */
    private int mFailFrame = 0;
    ProgressDialog progressDialog;
    private String uuid;
    private LogInfoModel logInfoModel;
    List<LogInfoModel> resultList;
    /**
     * Width and height of the preview layout, copied in onResume; the height feeds the size
     * argument for the best image.
     */
    private int cameraWidth;
    private int cameraHight;
    private List<CustomModel> customList;
    private String actionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init reads the bean and builds the views, network starts the license fetch, and
        // initLogInfo then fills logInfoModel. authState is posted to the UI thread, so it cannot
        // run before this method returns and logInfoModel exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        init();
        network();
        initLogInfo();
    }

    private void initLogInfo() {
        logInfoModel = new LogInfoModel();

        // Device and app metadata attached to every log entry that handleResult sends; the
        // timestamp is milliseconds since the epoch as a string.
        logInfoModel.setDeviceId(Util.getUUIDString(this));
        logInfoModel.setOsType("Android");
        logInfoModel.setAppId(ZaOcrApplications.context().getPackageName());
        logInfoModel.setOsVersion(Build.VERSION.RELEASE);
        logInfoModel.setDeviceModel(Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE);
        logInfoModel.setAppVersion(ConUtil.getVersionName(ZaOcrApplications.context()));
        logInfoModel.setTimeStamp(new Date().getTime() + "");
        logInfoModel.setDataSource(0);

        customList = new ArrayList<>();

    }

    private void init() {
        initDialog();

        // The caller must supply the bean under "key_bean": onResume reads its fields without a
        // null check, and handleResult returns it under the same key.
        mLivenessBean = getIntent().getParcelableExtra("key_bean");

        sensorUtil = new SensorUtil(this);
        Screen.initialize(this);
        mainHandler = new Handler();
        mIMediaPlayer = new IMediaPlayer(this);
        mIFile = new IFile();
        mDialogUtil = new DialogUtil(this);

        rootView = findViewById(R.id.liveness_layout_rootRel);
        mIDetection = new IDetection(this, rootView, mLivenessBean);
        mFaceMask = findViewById(R.id.liveness_layout_facemask);
        mICamera = new ICamera();
        promptText = findViewById(R.id.liveness_layout_promptText);
        camerapreview = findViewById(R.id.liveness_layout_textureview);
        camerapreview.setSurfaceTextureListener(this);
        mProgressBar = findViewById(R.id.liveness_layout_progressbar);
        // Hidden until every step has passed, when onDetectionSuccess shows it while the images
        // are encoded.
        mProgressBar.setVisibility(View.INVISIBLE);
        headViewLinear = findViewById(R.id.liveness_layout_bottom_tips_head);
        headViewLinear.setVisibility(View.VISIBLE);
        mIDetection.viewsInit();
    }

    private void initDialog() {
        // Non-cancelable, so the user cannot dismiss it while the license is fetched; authState,
        // handleResult and onPause dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_layout);
    }

    /**
     * Builds the Detector only after the license check. If duration holds a fraction such as 7.5,
     * the cast truncates it to 7 before the multiply, giving a 7000 ms timeout.
     */
    private void initData() {
        DetectionConfig config = new DetectionConfig.Builder()
                .setDetectionTimeout((int) mLivenessBean.duration * 1000)
                .build();
        mDetector = new Detector(this, config);

        // A failed init ends the activity with a device error, so the step animations are never
        // prepared.
        if (!mDetector.init(this, Util.readModel(this), "")) {
            mLivenessBean.result = ZALivenessSDK.ZA_DETECT_START_DEVICE_ERROR;
            mLivenessBean.resultMsg = getString(R.string.result_msg_init_error);
            customModel.setActionOK(false);
            logInfoModel.setLongType("1");
            logInfoModel.setContent("初始化失败");
            handleResult();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                mIDetection.animationInit();
            }
        }).start();
    }

    private void network() {
        // The license fetch runs off the UI thread; the result comes from the cached license
        // count, where any value above 0 counts as authorized.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uuid = Util.getUUIDString(LivenessActivity.this);

                Manager mManager = new Manager(LivenessActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(LivenessActivity.this);
                mManager.registerLicenseManager(licenseManager);
                mManager.takeLicenseFromNetwork(uuid);

                if (licenseManager.checkCachedLicense() > 0) {
                    UIAuthState(true);
                } else {
                    UIAuthState(false);
                }
            }
        }).start();
    }

    /**
     * authState touches views and the dialog, so the worker's result is handed to the UI thread.
     */
    private void UIAuthState(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authState(isSuccess);
            }
        });
    }

    private void authState(boolean isSuccess) {
        if (isSuccess) {
            // mDetector is assigned only on this branch; onSurfaceTextureAvailable and
            // initDetecteSession dereference it.
            rootView.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            initData();
        } else {
            mLivenessBean.resultMsg = "联网授权失败！请检查网络或找服务商";
            mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_AUTH;
            customModel.setActionOK(false);
            logInfoModel.setLongType("1");
            logInfoModel.setContent("联网授权失败！请检查网络或找服务商");
            handleResult();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rule and level must both be 0; any other value ends the activity with a parameter error
        // before the camera is opened.
        if (mLivenessBean.rule != 0 || mLivenessBean.level != 0) {
            mLivenessBean.result = ZALivenessSDK.ZA_DETECT_PARAM_ERROR;
            mLivenessBean.resultMsg = getString(R.string.result_msg_param_illegal);
            customModel.setActionOK(false);
            logInfoModel.setLongType("1");
            logInfoModel.setContent("参数非法");
            handleResult();
            return;
        }

        // Cleared so the first frame that passes the quality check starts a new session.
        isHandleStart = false;
        mCamera = mICamera.openCamera(this);
        if (mCamera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing info is read for the front camera id, and the mask's frontal flag is taken
            // from it.
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            mFaceMask.setFrontal(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            // The preview and the face mask get the same layout params, so the mask overlay lines
            // up with the image.
            RelativeLayout.LayoutParams layout_params = mICamera.getLayoutParam();
            camerapreview.setLayoutParams(layout_params);
            cameraWidth = layout_params.width;
            cameraHight = layout_params.height;
            mFaceMask.setLayoutParams(layout_params);

            mFaceInfoChecker = new FaceInfoChecker(0.5F, 0.5F);
            mIDetection.mCurShowIndex = -1;

        } else {
            mLivenessBean.result = ZALivenessSDK.ZA_DETECT_START_DEVICE_ERROR;
            mLivenessBean.resultMsg = getString(R.string.result_msg_param_start_camera_error);
            customModel.setActionOK(false);
            logInfoModel.setLongType("1");
            logInfoModel.setContent("打开前置摄像头失败");
            handleResult();
        }
    }

    /**
     * Swaps the header tip out and the first step view in, then posts mTimeoutRunnable to start
     * detection. The isHandleStart guard matters because update calls this for every passing
     * frame.
     */
    private void handleStart() {
        if (isHandleStart) {
            return;
        }
        isHandleStart = true;
        final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.liveness_rightin);
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.liveness_leftout);

        headViewLinear.startAnimation(animationOut);
        mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
        mIDetection.mAnimViews[0].startAnimation(animationIn);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mainHandler.post(mTimeoutRunnable);
    }

    private void initDetecteSession() {
        // Returns without resetting anything if the camera is closed, so no session starts on a
        // released camera.
        if (mICamera.mCamera == null) {
            return;
        }
        mProgressBar.setVisibility(View.INVISIBLE);
        mIDetection.detectionTypeInit();
        mCurStep = 0;

        // The detector is reset and pointed at the first step so no state carries over from an
        // earlier run.
        mDetector.reset();
        mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
    }

    @Override
    public void onPreviewFrame(byte[] imageData, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Rotation handed to the detector: a camera angle of 270 gives 90; on the back camera an
        // angle of 90 gives 270 and then 90 after subtracting 180.
        int rotation = 360 - mICamera.getCameraAngle(this);
        if (mICamera.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = rotation - 180;
        }


        // Each preview frame goes to the detector, which reports back through onFrameDetected,
        // onDetectionSuccess or onDetectionFailed.
        mDetector.doDetection(
                imageData,
                size.width,
                size.height,
                rotation
        );
    }


    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame faceInfo) {
        mIMediaPlayer.reset();
        ZALog.e("活体", "成功");
        customModel.setActionOK(true);
        customModel.setActionEndTimeStamp(new Date().getTime() + "");
        customList.add(customModel);
        mCurStep++;
        mFaceMask.setFaceInfo(null);
        if (mCurStep >= mIDetection.mDetectionSteps.size()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Image extraction and Base64 encoding run on a worker thread; only handleResult is
            // posted back, because it finishes the activity.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The first valid frame supplies both the best image and the cropped face
                    // image.
                    DetectionFrame fineFrame = mDetector.getValidFrame().get(0);

                    Rect smallFaceRect = new Rect();

                    // getImageData fills the passed Rect and returns the image bytes, which are
                    // stored in the bean as Base64 along with that Rect.
                    byte[] bestImage = fineFrame.getImageData(smallFaceRect, false, 75, (int) (cameraHight * 150 / (fineFrame.getFaceInfo().position.height() * cameraHight)), false, false, 0);

                    mLivenessBean.bestFaceRect = smallFaceRect;
                    mLivenessBean.bestImage = ConUtil.byteToBase64(bestImage);

                    Rect rect = new Rect();

                    byte[] croppedImage = fineFrame.getImageData(rect, true, 75, 300, false, false, 0);
                    mLivenessBean.croppedFaceRect = rect;
                    mLivenessBean.croppedFaceImage = ConUtil.byteToBase64(croppedImage);

                    //保存bean
                    mLivenessBean.result = ZALivenessSDK.ZA_DETECT_SUCCESS;
                    mLivenessBean.resultMsg = getString(R.string.result_msg_success);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logInfoModel.setLongType("0");
                            logInfoModel.setContent("活体检测成功");
                            handleResult();
                        }
                    });

                }
            }).start();
        } else {// Next step
            // An intermediate step is announced with a 10 ms delay, and the same type is returned
            // below so the detector switches to it.
            changeType(mIDetection.mDetectionSteps.get(mCurStep), 10L);
        }
        return mCurStep >= mIDetection.mDetectionSteps.size() ? Detector.DetectionType.DONE
                : mIDetection.mDetectionSteps.get(mCurStep);
    }

    @Override
    public void onDetectionFailed(final Detector.DetectionFailedType failedType) {
        mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
        int msgNotMatch = R.string.result_msg_action_not_match;
        int msgOverTime = R.string.result_msg_action_over_time;

        switch (failedType) {
            case ACTIONBLEND:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
                mLivenessBean.resultMsg = getString(msgNotMatch);
                break;
            case NOTVIDEO:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
                mLivenessBean.resultMsg = getString(msgNotMatch);
                break;
            case TIMEOUT:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_OVER_TIME;
                mLivenessBean.resultMsg = getString(msgOverTime);
                break;
            case TOOMANYFACELOST:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
                mLivenessBean.resultMsg = getString(R.string.result_msg_face_lost_too_many);
                break;
            case FACENOTCONTINUOUS:
            case FACELOSTNOTCONTINUOUS:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
                mLivenessBean.resultMsg = getString(R.string.result_msg_face_no_continus);
                break;
            default:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_NO_MATCH;
                mLivenessBean.resultMsg = getString(R.string.result_msg_failure);
                break;
        }

        // The failed step's record is still appended, so the log shows which action failed.
        customModel.setActionOK(false);
        customList.add(customModel);
        logInfoModel.setLongType("0");
        logInfoModel.setContent("活体检测失败-" + mLivenessBean.resultMsg);
        handleResult();
    }

    @Override
    public void onFrameDetected(final long remainTime, final DetectionFrame faceInfo) {
        if (sensorUtil.isVertical()) {
            update(mFaceInfoChecker.feedFrame(faceInfo));
            handleNotPass(remainTime);
            mFaceMask.setFaceInfo(faceInfo);
        } else {
            promptText.setText("请竖直握紧手机");
        }
    }

    /**
     * Starts a new step record stamped with the current time. The first step plays its own sound;
     * later steps play "well done" first, and the completion listener is given the next type.
     */
    public void changeType(Detector.DetectionType type, long delay) {
        mIDetection.changeType(type, delay);
        ZALog.e("活体", "活体检测开始");
        customModel = new CustomModel();
        customModel.setActionStartTimeStamp(new Date().getTime() + "");
        actionName = mIDetection.getDetectionName(type);
        customModel.setActionName(actionName);
        mFaceMask.setFaceInfo(null);
        if (mCurStep == 0) {
            mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(type));
        } else {
            mIMediaPlayer.doPlay(R.raw.meglive_well_done);
            mIMediaPlayer.setOnCompletionListener(type);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        doPreview();

        mDetector.setDetectionListener(this);
        mICamera.actionDetect(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the SurfaceTexture to the app rather than the
        // TextureView.
        mHasSurface = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void doPreview() {
        if (!mHasSurface) {
            return;
        }
        mICamera.startPreview(camerapreview.getSurfaceTexture());
    }

    /**
     * The countdown update is posted to the main handler only while time remains; onPause removes
     * pending posts.
     */
    public void handleNotPass(final long remainTime) {
        if (remainTime > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIDetection.handleNotPass(remainTime);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainHandler.removeCallbacksAndMessages(null);
        mICamera.closeCamera();
        mCamera = null;
        mIMediaPlayer.close();
        progressDialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDetector is null if the license check failed or has not finished, so release is skipped
        // then.
        if (mDetector != null) {
            mDetector.release();
        }
        mDialogUtil.onDestory();
        mIDetection.onDestroy();
        sensorUtil.release();
    }

    /**
     * A null list means the frame passed every check and starts the session. Otherwise only the
     * first error picks the hint, and the three face-position errors share one hint. An error with
     * no match leaves an empty hint.
     */
    public void update(List<ErrorType> result) {
        String remindMsg = "";
        if (result == null) {
            handleStart();
        } else {
            ErrorType type = result.get(0);
            if (type == ErrorType.FACE_NOT_FOUND) {
                remindMsg = "请让我看到您的正脸";
            } else if (type == ErrorType.FACE_POS_DEVIATED) {
                remindMsg = "请让我看到您的正脸";
            } else if (type == ErrorType.FACE_NOINTEGRITY) {
                remindMsg = "请让我看到您的正脸";
            } else if (type == ErrorType.FACE_TOO_DARK) {
                remindMsg = "请让光线再亮点";
            } else if (type == ErrorType.FACE_TOO_BRIGHT) {
                remindMsg = "请让光线再暗点";
            } else if (type == ErrorType.FACE_TOO_SMALL) {
                remindMsg = "请再靠近一些";
            } else if (type == ErrorType.FACE_TOO_LARGE) {
                remindMsg = "请再离远一些";
            } else if (type == ErrorType.FACE_TOO_BLURRY) {
                remindMsg = "请避免侧光和背光";
            } else if (type == ErrorType.FACE_NONINTEGRITY) {
                remindMsg = "请保持脸在人脸框中";
            }

            // The hint appears from the 11th failing frame on, so brief glitches don't flicker the
            // prompt.
            mFailFrame++;
            if (mFailFrame > 10) {
                promptText.setText(remindMsg);
            }
        }
    }

    //回传结果
    public void handleResult() {
        // The step records are attached, and the single-entry list is converted to a JSON array
        // under "requestParams" and sent on a worker thread. Every outcome is returned as
        // RESULT_OK, so callers must read the bean's result field.
        ZALog.e("活体", "结束");
        logInfoModel.setCustom(customList);
        resultList = new ArrayList<>();
        resultList.add(logInfoModel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = (JSONArray) JSON.toJSON(resultList);
                jsonObject.put("requestParams", jsonArray);
                LogInfoService.setLogInfo(jsonObject);
            }
        }).start();
        Intent intent = new Intent();
        intent.putExtra("key_bean", mLivenessBean);
        setResult(Activity.RESULT_OK, intent);
        progressDialog.dismiss();
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a user cancel through handleResult and returns true, so the default back
        // handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mLivenessBean.result = ZALivenessSDK.ZA_DETECT_USER_CANCEL;
                mLivenessBean.resultMsg = getString(R.string.liveness_detection_failed_user_cancel);
                logInfoModel.setLongType("1");
                logInfoModel.setContent("用户取消返回");
                handleResult();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
