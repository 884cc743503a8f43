/*
 * A ViewPager that asks its parent not to intercept touches from a finger-down until a cancel
 * arrives, so swipes stay with the pager. It then dispatches the event as usual.
 */
package com.obvono.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class BannerViewPager extends ViewPager {

    private ViewGroup parentView;

    public BannerViewPager(Context context)
    {
        super(context);
        parentView = (ViewGroup)getParent();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the parent is only known once the view has been attached
        parentView = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        // Only DOWN and CANCEL change the parent's flag; every other action passes straight to the
        // normal dispatch.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(parentView != null)
                    parentView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                if(parentView != null)
                    parentView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
