/*
 * feedFrame runs independent checks on the face rectangle and collects every one that fails, in a
 * fixed order: integrity, then size, then position. Coordinates are fractions of the frame, so 0
 * and 1 are its edges.
 */
package com.minofen.liveness.util;

import android.graphics.RectF;

import com.megvii.livenessdetection.DetectionFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the face in a frame is whole, big enough and near the face frame's centre before the
 * actions start. The centre is given as fractions of the upright frame (0.5, 0.5 is the middle).
 */
public class FaceInfoChecker {

    public enum ErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NOINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_NONINTEGRITY
    }

    /**
     * Width bounds as a share of the frame width: 0.25 is too small and 0.85 too large. Height is
     * not checked.
     */
    private static final float MIN_WIDTH = 0.3f;
    private static final float MAX_WIDTH = 0.8f;
    /**
     * Allowed distance of the face centre from the target on each axis: with a target of 0.5, a
     * centre at 0.7 is 0.2 away and fails.
     */
    private static final float MAX_OFFSET = 0.15f;
    private final float centerX;
    private final float centerY;

    public FaceInfoChecker(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Null when the frame is good; else its faults, the one to tell the user first.
     */
    public List<ErrorType> feedFrame(DetectionFrame frame) {
        List<ErrorType> errors = new ArrayList<>();
        // A missing face returns FACE_NOT_FOUND alone, without running the other checks.
        if (frame == null || frame.getFaceInfo() == null) {
            errors.add(ErrorType.FACE_NOT_FOUND);
            return errors;
        }
        RectF face = frame.getFaceInfo().position;
        // Any edge outside 0 to 1 means part of the face lies beyond the frame.
        if (face.left < 0 || face.top < 0 || face.right > 1 || face.bottom > 1) {
            errors.add(ErrorType.FACE_NONINTEGRITY);
        }
        if (face.width() < MIN_WIDTH) {
            errors.add(ErrorType.FACE_TOO_SMALL);
        } else if (face.width() > MAX_WIDTH) {
            errors.add(ErrorType.FACE_TOO_LARGE);
        }
        if (Math.abs(face.centerX() - centerX) > MAX_OFFSET || Math.abs(face.centerY() - centerY) > MAX_OFFSET) {
            errors.add(ErrorType.FACE_POS_DEVIATED);
        }
        return errors.isEmpty() ? null : errors;
    }
}
