/*
 * Static state shared by all callers decides whether a click repeats the last accepted click on
 * the same view id within milli ms.
 */
package com.obvono.loan.mechanism.exclusionClick;

import android.view.View;

/**
 * 检测连续快速点击的逻辑分离
 * return true 代表满足快速点击的条件
 */

public class ClickFilter {

    private static long lastClickTime;
    private static int lastClickViewId;

    public static boolean isFastClick(View v,long milli){
        int viewId = v.getId();
        long time = System.currentTimeMillis();

        long elapsed = time - lastClickTime;

        //验证在时间内点击同一个控件的情况，快了就不给点击
        if (Math.abs(elapsed) < milli && viewId == lastClickViewId) {
            return true;
        } else {
            lastClickTime = time;
            lastClickViewId = viewId;
            return false;
        }

    }


}
