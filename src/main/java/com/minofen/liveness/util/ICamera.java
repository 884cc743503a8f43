/*
 * openCamera finds the front camera, opens it, picks the supported preview size closest to 640x480
 * and sets the display rotation. It records the chosen size, which getLayoutParam uses to size the
 * preview view. Calls go in order: openCamera, then startPreview with the view's texture and
 * actionDetect with the frame callback, and finally closeCamera to release. mCamera is null before
 * opening and after closing, and startPreview, actionDetect and closeCamera do nothing while it is
 * null.
 */
package com.minofen.liveness.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * The front camera of the liveness screen: opened with the preview size nearest 640x480 and turned
 * to the screen, shown full width and centred, its frames handed to a preview callback.
 */
public class ICamera {

    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    public Camera mCamera;
    /**
     * Stays -1 when the search finds no front camera.
     */
    public int cameraId = -1;
    private int previewWidth;
    private int previewHeight;

    /**
     * Null when the device has no front camera or it cannot be opened.
     */
    public Camera openCamera(Activity activity) {
        try {
            cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // A later front camera overwrites an earlier one, so the last front camera listed is
            // used.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            if (cameraId < 0) {
                return null;
            }
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // Only a strictly smaller distance wins, so on a tie the size listed first is
                // kept.
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            params.setPreviewSize(best.width, best.height);
            mCamera.setParameters(params);
            previewWidth = best.width;
            previewHeight = best.height;
            mCamera.setDisplayOrientation(getCameraAngle(activity));
            return mCamera;
        } catch (RuntimeException e) {
            // Camera.open and the parameter calls throw RuntimeException when the camera is busy
            // or fails. Whatever was opened is released before null is returned.
            closeCamera();
            return null;
        }
    }

    /**
     * The sum of the width and height gaps: 640x480 scores 0, 720x480 scores 80 and 800x600 scores
     * 280.
     */
    private static int distance(Camera.Size size) {
        return Math.abs(size.width - PREVIEW_WIDTH) + Math.abs(size.height - PREVIEW_HEIGHT);
    }

    /**
     * Full screen width; the height keeps the aspect of the preview, which is turned upright.
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        int width = Screen.mWidth;
        // The preview is landscape, so its width becomes the view's height. A 1080-pixel width
        // with 640x480 gives 1080x1440, and before any camera is opened the view is square.
        int height = previewHeight == 0 ? width : width * previewWidth / previewHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /**
     * Degrees clockwise that turn the camera's image upright on the screen as it is held now.
     */
    public int getCameraAngle(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the image is also mirrored, so the rotation is added and then negated.
            // Orientation 270 with the display at 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 with the display turned 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    public void actionDetect(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            // Frames then go to this callback until closeCamera clears it.
            mCamera.setPreviewCallback(callback);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            // The preview is stopped and the callback cleared before release, so no more frames
            // are delivered once the camera is released.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }
}
