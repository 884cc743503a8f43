/*
 * Draws a horizontal rounded progress bar. It paints a full-width track first, then, when progress
 * is above zero, a filled part whose width is progress divided by max, shaded with a two-colour
 * gradient. setProgress caps the value and triggers a redraw, and onMeasure fixes the size that
 * onDraw reads.
 */
package com.obvono.loan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.obvono.ui.utils.DisplayUtils;

/**
 * 水平的进度条
 */
public class ZAHorProgressBar extends View {
    private Paint paint;
    private RectF rect;
    /**
     * Kept at or below max by setProgress; zero means only the track is drawn.
     */
    private float progress;
    private int[] gradientColors = {
            Color.parseColor("#09E768"),
            Color.parseColor("#ffffff"),
    };

    private float max = 100;

    /**
     * Set in onMeasure and used by onDraw for every shape.
     */
    private int measuredWidth, measuredHeight;

    public ZAHorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ZAHorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both corner radii are half the height, so the ends are semicircles.
        int rx = measuredHeight / 2;
        int ry = measuredHeight / 2;
        // 1.进度条底部
        rect.set(0, 0, measuredWidth, measuredHeight);
        paint.setColor(Color.parseColor("#00BF8E"));
        canvas.drawRoundRect(rect, rx, ry, paint);
        // 2.绘制中间未完成线
        paint.setColor(Color.parseColor("#52b181"));
        rect.set(0, 0, measuredWidth, measuredHeight);
        canvas.drawRoundRect(rect, rx, ry, paint);
        // 3.绘制已完成
        if (progress == 0) {
            return;
        }
        // With max 100 and progress 40 the fill covers 40 percent of the width, for example 400 of
        // 1000 px.
        float percentage = progress / max;
        rect.set(0, 0, measuredWidth * percentage, measuredHeight);
        LinearGradient linearGradient = new LinearGradient(0, 0, measuredWidth * percentage, measuredHeight, gradientColors, null, Shader.TileMode.MIRROR);
        paint.setShader(linearGradient);
        canvas.drawRoundRect(rect, rx, ry, paint);
        // Cleared so that solid fills drawn later with this shared paint are not replaced by the
        // gradient.
        paint.setShader(null);
    }

    /**
     * Neither re-clamps the current progress nor redraws, so call setProgress afterwards.
     */
    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        // Values above max are capped to max, and negative values pass through unchanged.
        this.progress = progress > max ? max : progress;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSize;
        } else {
            // An unspecified width gives zero, so nothing visible is drawn.
            measuredWidth = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // A wrap-content or unconstrained height falls back to 20 dp, and only an exact height
            // is used as given.
            measuredHeight = DisplayUtils.Companion.dpToPx(20.0F);
        } else {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
