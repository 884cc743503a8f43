/*
 * Draws a spinner of twelve rounded ticks placed 30 degrees apart, fading from opaque to nearly
 * clear, and turns it one step per frame. While animating, each onDraw posts the next frame 150 ms
 * later. start and stop only switch that loop on and off, and attaching to or detaching from a
 * window calls them.
 */
package com.obvono.loan.widget.suspended;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.annotation.Nullable;

import com.obvono.ui.utils.DisplayUtils;

public class FFLoadingView extends View
{
	/**
	 * Used as the radius when both sides wrap content or when measuring fails.
	 */
	public static final int DEFAULT_RADIUS = DisplayUtils.Companion.dpToPx(25);

	private int center;
	private int tickRadius;
	private int tickOffset;
	private Paint paint;
    private RectF rect;
	private int angleStep = 30;
	/**
	 * Cycles from 0 to 11, and each frame rotates the whole pattern by this value times 30
	 * degrees.
	 */
	private int currentStep = 0;
	private boolean animating = false;

	public FFLoadingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			// Null layout params throw here and fall through to the default size below.
			if (this.getLayoutParams().width == LayoutParams.WRAP_CONTENT && this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
				setMeasuredDimension(DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
				setRadius(DEFAULT_RADIUS);
			} else if (this.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
				setMeasuredDimension(heightSize, heightSize);
				setRadius(heightSize/2);
			} else if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
				setMeasuredDimension(widthSize, widthSize);
				setRadius(widthSize/2);
			} else {
				// Exact sizes keep the measured box, and the spinner is drawn around (r, r), where
				// r is half the smaller side.
				setRadius(Math.min(widthSize, heightSize) / 2);
			}
		} catch (Exception e) {
			setMeasuredDimension(DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
			setRadius(DEFAULT_RADIUS);
			e.printStackTrace();
		}
	}

    private void setRadius(int r)
    {
		center = r;
		// For r = 80 the tick width is 10 and the offset 26, so each tick spans y 26 to 52 and x
		// 75 to 85.
		tickRadius = r / 8;
		tickOffset = r / 3;
		rect = new RectF(center-tickRadius/2, tickOffset, center+tickRadius/2, tickOffset*2);
    }
	
    private void initPaint(Context context)
    {
    	paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#999999"));

		setRadius(DEFAULT_RADIUS);
    }
	
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
		canvas.rotate(currentStep*angleStep, center, center);
    	for (int i=0; i<12; i++)
    	{
			// Alpha drops by 23 per tick, from 255 for the first to 2 for the twelfth.
			paint.setAlpha(255 - i*23);
    		canvas.drawRoundRect(rect, tickRadius, tickRadius, paint);
    		canvas.rotate(angleStep, center, center);
    	}
		currentStep++;
		if (currentStep >= 12)
		{
			currentStep = 0;
		}
		if (animating)
		{
			this.postInvalidateDelayed(150);
		}
    }

    public void start()
    {
		// The guard keeps repeated starts from queuing extra chains of redraws.
		if (!animating)
		{
			this.postInvalidateDelayed(150);
			animating = true;
		}
	}

	public void stop()
	{
		// The next onDraw sees false and posts no further frame.
		animating = false;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.stop();
	}
}
