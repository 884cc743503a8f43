/*
 * Draws a fixed white circle in the middle of the view and, when the detector reports a face, a
 * green rectangle over that face. setFaceInfo can be called from any thread because it stores a
 * copy of the position and asks for a redraw with postInvalidate. onDraw then scales the stored
 * fractions to the view's pixels, mirroring them horizontally when setFrontal(true) was called.
 */
package com.minofen.liveness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

/**
 * Drawn over the camera preview: the frame the user puts the face in, and the face the detector
 * found, mirrored for the front camera as the preview is.
 */
public class FaceMask extends View {

    /**
     * Circle diameter as a share of the shorter side: a 1080x1920 view gets a 648-pixel circle
     * with radius 324.
     */
    private static final float FRAME_SIZE = 0.6f;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private final RectF drawRect = new RectF();
    private RectF face;
    private boolean frontal;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(4);
        facePaint.setColor(Color.GREEN);
    }

    public void setFrontal(boolean frontal) {
        // Read only at draw time; setting it does not trigger a redraw by itself.
        this.frontal = frontal;
    }

    /**
     * Null, or a frame without a face, clears the face.
     */
    public void setFaceInfo(DetectionFrame frame) {
        // A copy, so later changes to the detector's own rect do not move the drawn box.
        face = frame == null || frame.getFaceInfo() == null ? null : new RectF(frame.getFaceInfo().position);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) * FRAME_SIZE;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2, framePaint);
        if (face != null) {
            // Mirroring swaps and flips the edges: left 0.2 and right 0.5 become 0.5 and 0.8, so
            // left stays below right.
            float left = frontal ? 1 - face.right : face.left;
            float right = frontal ? 1 - face.left : face.right;
            drawRect.set(left * getWidth(), face.top * getHeight(), right * getWidth(), face.bottom * getHeight());
            canvas.drawRect(drawRect, facePaint);
        }
    }
}
