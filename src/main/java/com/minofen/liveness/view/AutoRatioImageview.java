/*
 * Sizes an ImageView so one side follows the other, either by a fixed ratio read from layout
 * attributes or by the drawable's own aspect. The two-argument constructor fills mRatio and
 * mPrefer from the AutoRatioImageView styleable; the other constructors keep the field defaults.
 * onMeasure then chooses among default measuring, drawable aspect and fixed ratio.
 */
package com.minofen.liveness.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minofen.liveness.R;

public class AutoRatioImageview extends ImageView {

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (typedArray != null) {
            // -1 is the default and means no ratio was set, so onMeasure falls back to the
            // drawable's intrinsic aspect.
            mRatio = typedArray.getFloat(R.styleable.AutoRatioImageView_ratio, -1f);
            mPrefer = typedArray.getInt(R.styleable.AutoRatioImageView_prefer, 0);
            typedArray.recycle();
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 高或则宽
     */
    private float mRatio = -1f;

    /**
     * 偏向
     */
    private int mPrefer = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int iWidth;
        int iHeight;
        if (mRatio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                iWidth = getDrawable().getIntrinsicWidth();
                iHeight = getDrawable().getIntrinsicHeight();
                if (mPrefer == 0) {
                    // Width is kept and height scaled, multiplying before dividing in int
                    // arithmetic: a 200x100 drawable at width 600 gives 100*600/200 = 300.
                    setMeasuredDimension(widthSize, iHeight * widthSize / iWidth);
                } else {
                    setMeasuredDimension(iWidth * heightSize / iHeight, heightSize);
                }
            }
        } else {
            if (mPrefer == 0) {
                // mRatio is height over width: width 400 with ratio 0.5 gives height 200, and the
                // height-preferred branch turns height 200 back into width 200/0.5 = 400.
                setMeasuredDimension(widthSize, (int) (widthSize * mRatio));
            } else {
                setMeasuredDimension((int) (heightSize / mRatio), heightSize);
            }
        }
    }
}
