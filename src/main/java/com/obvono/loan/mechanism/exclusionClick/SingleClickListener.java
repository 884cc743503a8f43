/*
 * Subclasses implement onSingleClick. onClick passes each click through ClickFilter with a fixed
 * 500 window and only logs repeats.
 */
package com.obvono.loan.mechanism.exclusionClick;

import android.view.View;

import com.obvono.loan.tools.Logger;

/**
 * 同一控件在时间间隔内的重复点击会被忽略
 */

public abstract class SingleClickListener implements View.OnClickListener {

    private static final long milli = 500L;

    @Override
    public void onClick(View v) {

        // The filter's state is shared with every other ClickFilter caller.
        if (ClickFilter.isFastClick(v, milli)) {
            Logger.debug("quick click!!!");
        } else {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
