/*
 * Answers WebView file-input requests with camera, gallery or video-capture activities and returns
 * their results to the page. onShowFileChooser stores the WebView callback and picks a path from
 * the first accepted MIME type. Image requests go through the listener's chooser, whose camera and
 * gallery options start activities with request codes 1 and 3. Video requests start capture with
 * code 2. The host Activity must forward onActivityResult here, which delivers the URI and clears
 * the callback. Start failures call cancelPendingCallbacks, so the page receives null.
 */
package com.obvono.loan.module.web.client;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.obvono.loan.tools.Logger;
import com.obvono.loan.tools.StorageHelper;
import com.obvono.loan.widget.webview.WebViewCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * WebView 文件调用工具类
 */
public class FileChooserChromeClient extends WebChromeClient {

    private ValueCallback<Uri> singleFilePathCallback;
    /**
     * Holds the pending callback from onShowFileChooser until onActivityResult or
     * cancelPendingCallbacks answers it; a non-null value means a request is in progress.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Set by openCamera before capture starts, because the camera writes to this URI through
     * EXTRA_OUTPUT. The code 1 result is therefore read from here, not from the returned intent.
     */
    private Uri cameraImageUri;
    private WebChromeListener chooserListener;

    public void setChooserListener(WebChromeListener listener) {
        this.chooserListener = listener;
    }

    /**
     * Any result code other than RESULT_OK, or an unknown request code, leaves both values null.
     * For example, backing out of the camera gives RESULT_CANCELED, so the page receives null and
     * the callback is freed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        Uri[] fileUris = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //拍照拿到结果
                    result = cameraImageUri;
                    fileUris = new Uri[]{cameraImageUri};
                    break;
                case 3:
                case 2:
                    // For gallery (3) and video (2) results, the URI comes from the returned
                    // intent's data. A missing intent or missing data gives null rather than an
                    // array that holds null.
                    result = intent == null ? null : intent.getData();
                    fileUris = result == null ? null : new Uri[]{result};
                    break;
                default:
                    //无视
                    break;
            }
        }

        // Each callback is cleared after delivery, so a later result cannot answer the same
        // request twice.
        if (filePathCallbacks != null) {
            //允许进行多文件选择
            filePathCallbacks.onReceiveValue(fileUris);
            filePathCallbacks = null;
        }
        if (singleFilePathCallback != null) {
            //单文件选择回调
            singleFilePathCallback.onReceiveValue(result);
            singleFilePathCallback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (null != chooserListener) {
            chooserListener.onTitleReceived(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view instanceof WebViewCallback) {
            ((WebViewCallback) view).onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only logs the prompt; returning the base result keeps the WebView's default prompt
        // handling.
        Logger.debug("url:" + url + ",message:" + message + ",defaultValue:" + defaultValue + ",result:" + result);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     final FileChooserParams fileChooserParams) {
        // When a request is already pending, the earlier one is answered with null and the new
        // callback is not stored. The false return leaves the new request to the WebView's default
        // handling.
        if (this.filePathCallbacks != null) {
            //当前正有一种文件选择场景起位，再冒出一个就把前者抛弃
            cancelPendingCallbacks();
        } else {
            this.filePathCallbacks = filePathCallback;
            int checkToOpen = detectChooserType(fileChooserParams);
            switch (checkToOpen) {
                case 1:
                    //打开自定义的选择框
                    if (null != chooserListener) {
                        // The listener decides how to present the options, and whichever option it
                        // calls later starts the matching flow against the stored callback. If no
                        // listener is set, true is still returned and the callback stays pending.
                        chooserListener.onShowChooser(new ChooserOptionsCallback() {
                            @Override
                            public void onCamera() {
                                openCamera((Activity) webView.getContext());
                            }

                            @Override
                            public void onGallery() {
                                openGallery((Activity) webView.getContext());
                            }

                            @Override
                            public void onCancel() {
                                cancelPendingCallbacks();
                            }
                        });
                    }
                    return true;
                case 2:
                    openVideoCapture((Activity) webView.getContext());
                    return true;
                default:
                    cancelPendingCallbacks();
                    break;
            }
        }
        return false;
    }

    /**
     * 取消待处理的回调方法
     */
    private void cancelPendingCallbacks() {
        // Answers with null so the page's file input is released. Both fields are nulled, so a
        // later onActivityResult delivers nothing.
        if (this.filePathCallbacks != null) {
            this.filePathCallbacks.onReceiveValue(null);
            this.filePathCallbacks = null;
        }
        if (this.singleFilePathCallback != null) {
            this.singleFilePathCallback.onReceiveValue(null);
            this.singleFilePathCallback = null;
        }
    }

    /**
     * 根据捕获的请求类型进行判断要呼起什么样的操作
     */
    @TargetApi(21)
    private int detectChooserType(FileChooserParams fileChooserParams) {
        final String[] acceptTypes = fileChooserParams.getAcceptTypes();
        final String acceptType = acceptTypes[0];
        if (acceptType.contains("image")) {
            return 1;
        } else if (acceptType.contains("video")) {
            return 2;
        } else {
            return 0;
        }
    }

    private void openCamera(final Activity context) {
        // If external storage is not mounted, the request is cancelled before any permission
        // prompt.
        if (!StorageHelper.isStorageMounted()) {
            cancelPendingCallbacks();
            return;
        }
        /**
         * 执行权限要求
         */
        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //执行拍照操作
                final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                // The calendar and the formatter share one time zone. Names take the form
                // image_yyyy-MM-dd HH-mm-ss.jpeg and are placed under DCIM/Camera on external
                // storage.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                final String fileName = "image_" + sdf.format(cal.getTime()) + ".jpeg";
                final String folder = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                final File targetFile = new File(folder, fileName);

                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                /**
                 * 判断当前是否7.0 及以上版本
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String provider = context.getPackageName() + ".fileprovider";
                    cameraImageUri = FileProvider.getUriForFile(context, provider, targetFile);
                } else {
                    cameraImageUri = Uri.fromFile(targetFile);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Request code 1 sends the result to the camera case in onActivityResult. A failed
                // start answers null so the WebView is not left waiting.
                try {
                    context.startActivityForResult(captureIntent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelPendingCallbacks();
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                //权限被拒绝，取消回调
                cancelPendingCallbacks();
            }
        }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * First tries ACTION_PICK on the image media store, then an ACTION_GET_CONTENT chooser, both
     * with request code 3. The page is answered with null only when both starts throw.
     */
    private void openGallery(Activity context) {
        boolean methodSuccess = false;
        //选择图片
        try {
            Intent getImageByIntent = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getImageByIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                getImageByIntent = new Intent(Intent.ACTION_PICK, null);
            }
            getImageByIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            context.startActivityForResult(getImageByIntent, 3);
            methodSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (methodSuccess) {
            return;
        }
        //选择图片
        try {
            Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getImageIntent.setType("image/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, getImageIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            context.startActivityForResult(chooserIntent, 3);
            methodSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (methodSuccess) {
            return;
        }
        //均无法打开时取消回调
        cancelPendingCallbacks();
    }

    /**
     * Starts video capture with request code 2; onActivityResult reads the recorded URI from the
     * returned intent.
     */
    private void openVideoCapture(Activity context) {
        //视频拍摄
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置视频录制的品质，0为低品质，1为高品质
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);//设置录像时间长度，以秒为单位 0为不限制
            context.startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            cancelPendingCallbacks();
        }
    }

    /**
     * 选择器类型
     */
    public interface ChooserOptionsCallback {
        /**
         * Runs openCamera: storage check, CAMERA and WRITE_EXTERNAL_STORAGE permission, then
         * capture with code 1.
         */
        void onCamera();

        /**
         * Runs openGallery, whose result comes back under request code 3.
         */
        void onGallery();

        /**
         * Answers the pending callback with null. If the listener's chooser closes without calling
         * any option, the stored callback stays pending.
         */
        void onCancel();
    }

    public interface WebChromeListener {

        /**
         * Called only for image requests, with callbacks bound to the WebView that raised the
         * request.
         */
        void onShowChooser(ChooserOptionsCallback chooserCallback);

        void onTitleReceived(String title);

    }
}
