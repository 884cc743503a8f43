package com.megvii.livenessdetection;

import android.graphics.RectF;

// Stand-in for the liveness detector's face description: where the face is, as fractions (0..1) of
// the upright frame.
public class FaceInfo {

    public RectF position;
}
