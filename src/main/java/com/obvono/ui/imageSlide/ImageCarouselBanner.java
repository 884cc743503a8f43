/*
 * Wraps a BannerViewPager in a FrameLayout and drives it from one main-thread Handler. setAdapter
 * installs the pages and starts on page 1, the first real item. advanceTask then moves one page
 * forward each interval and re-posts itself. The page-change listener turns a stop on a wrap page
 * into a silent jump. The running flag and the stop/start pair keep at most one advanceTask
 * queued, and touch, attach and detach switch it off and on.
 */
package com.obvono.ui.imageSlide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.obvono.ui.widget.BannerViewPager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Looping image banner. Pages come from BannerPagerAdapter (C,A,B,C,A for items A,B,C); landing on
 * one of the two wrap pages jumps without animation to the page of the same item, so the pager
 * seems endless. With two or more items it advances by itself every interval, and holds still
 * while touched.
 */
public class ImageCarouselBanner<T> extends FrameLayout {

    private final BannerViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter<T> adapter;
    /**
     * Milliseconds between automatic turns. setInterval changes it and restarts a running timer so
     * the new value applies at once.
     */
    private long interval = 3000L;
    /**
     * Guards start, so that attach, touch release and setAdapter all calling it never queue
     * advanceTask twice.
     */
    private boolean running;

    private final Runnable advanceTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none the task ends without re-posting, which ends the cycle.
            if (adapter != null && adapter.getCount() > 1) {
                // Always animates to the next page. Reaching the last wrap page is handled by the
                // jump after the scroll settles, not here.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public ImageCarouselBanner(Context context) {
        this(context, null);
    }

    public ImageCarouselBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new BannerViewPager(context);
        try {
            // ViewPager takes its scroll duration from this private scroller only.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // If the field cannot be set, the pager keeps its own scroller and default scroll
            // speed, and the banner still works.
            field.set(pager, new BannerScroller(context, new DecelerateInterpolator()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for the idle state so it never cuts into a running scroll
                // animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    jumpFromWrapPage();
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageCarouselBanner<T> setAdapter(ItemViewFactory<T> factory, List<T> items) {
        stop();
        adapter = new BannerPagerAdapter<>(getContext(), factory, items);
        pager.setAdapter(adapter);
        if (adapter.getCount() > 1) {
            // When the count is 1 or 0 the pager stays on page 0, and start then posts nothing.
            pager.setCurrentItem(1, false);
        }
        start();
        return this;
    }

    /**
     * Time between two automatic page turns, in milliseconds.
     */
    public ImageCarouselBanner<T> setInterval(long ms) {
        interval = ms;
        if (running) {
            stop();
            start();
        }
        return this;
    }

    private void jumpFromWrapPage() {
        // Worked example for three items (count 5): settling on page 0 jumps to page 3, and
        // settling on page 4 jumps to page 1, each showing the same item without animation.
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int current = pager.getCurrentItem();
        if (current == 0) {
            pager.setCurrentItem(count - 2, false);
        } else if (current == count - 1) {
            pager.setCurrentItem(1, false);
        }
    }

    private void start() {
        if (!running && adapter != null && adapter.getCount() > 1) {
            running = true;
            handler.postDelayed(advanceTask, interval);
        }
    }

    private void stop() {
        running = false;
        // Removing the callback as well as clearing the flag means a turn that is already queued
        // never fires.
        handler.removeCallbacks(advanceTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Down stops the timer, and up or cancel restarts it with a full interval, so a swipe is
        // never followed at once by an automatic turn.
        if (action == MotionEvent.ACTION_DOWN) {
            stop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            start();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach leaves nothing queued on the main looper that refers to this view.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * A ViewPager has no height of its own: without an exact height the banner takes that of its
     * tallest page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
            // The first pass fixes the banner's width, which the pages are then measured against.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            // Only the pages the pager currently holds as children count; with none yet, the
            // height comes out 0.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // The tallest page's height becomes an exact spec for the final pass, so the pager
            // gets a fixed height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the view of one page and fills it with its item.
     */
    public interface ItemViewFactory<T> {
        View createView(Context context, int realPosition);

        void bindView(Context context, View view, int realPosition, T item);
    }

    public interface ItemClickListener<T> {
        void onItemClick(int position, T item);
    }
}
