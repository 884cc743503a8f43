package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the liveness detector, a face-analysis engine with its own model (not had here). It
// starts only when given a model, finds no face in any frame, and so reports each frame as faceless
// until the current action's time runs out.
public class Detector {

    public enum DetectionType {
        BLINK, MOUTH, NOD, SHAKE, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, TOOMANYFACELOST, FACENOTCONTINUOUS, FACELOSTNOTCONTINUOUS
    }

    public interface DetectionListener {

        /**
         * Returns the next action to detect, or DONE.
         */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long remainTime, DetectionFrame frame);
    }

    private final int timeout;
    private boolean ready;
    private DetectionListener listener;
    private DetectionType type;
    private long typeStart;

    public Detector(Context context, DetectionConfig config) {
        timeout = config.timeout;
    }

    public boolean init(Context context, byte[] model, String licence) {
        ready = model != null && model.length > 0;
        return ready;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        type = null;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        typeStart = SystemClock.uptimeMillis();
    }

    /**
     * nv21 is one preview frame; rotation turns it upright.
     */
    public void doDetection(byte[] nv21, int width, int height, int rotation) {
        if (!ready || listener == null || type == null || type == DetectionType.DONE) {
            return;
        }
        long remain = timeout - (SystemClock.uptimeMillis() - typeStart);
        if (remain > 0) {
            listener.onFrameDetected(remain, new DetectionFrame(null));
        } else {
            type = null;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
        }
    }

    /**
     * The frames kept as good face images during the session: none, as no face is found.
     */
    public List<DetectionFrame> getValidFrame() {
        return new ArrayList<>();
    }

    public void release() {
        ready = false;
        listener = null;
    }
}
