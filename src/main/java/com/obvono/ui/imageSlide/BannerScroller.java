/*
 * A Scroller whose animation length ignores the duration callers pass: every scroll runs for
 * defaultDuration milliseconds, or completes at once while instantScroll is set, so a page change
 * can happen without animation.
 */
package com.obvono.ui.imageSlide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class BannerScroller extends Scroller {
    private int defaultDuration = 360;

    private boolean instantScroll;

    public BannerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, instantScroll ? 0 : defaultDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, instantScroll ? 0 : defaultDuration);
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    /**
     * Stays in effect for every later scroll until it is set back to false.
     */
    public void setInstantScroll(boolean instantScroll) {
        this.instantScroll = instantScroll;
    }
}
