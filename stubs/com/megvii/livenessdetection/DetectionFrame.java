package com.megvii.livenessdetection;

import android.graphics.Rect;

// Stand-in for one camera frame as the liveness detector saw it: the face found in it, if any.
public class DetectionFrame {

    private final FaceInfo faceInfo;

    DetectionFrame(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    /**
     * Null when no face was found.
     */
    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    /**
     * The face image as JPEG at the given quality and size (the last three choose its form); null, as
     * no face is found here.
     */
    public byte[] getImageData(Rect faceRect, boolean cropped, int quality, int size, boolean form1, boolean form2, int form3) {
        return null;
    }
}
