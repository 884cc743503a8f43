package com.zhonglian.diandian.widget.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Stand-in for a vertical text marquee widget (no published artifact): it shows its lines one after
// another, each sliding up in, every INTERVAL_MS while it is attached to a window.
public class AutoScrollView extends TextSwitcher {

    private static final long INTERVAL_MS = 3000L;

    private final List<String> items = new ArrayList<>();
    private int index;
    private OnItemListener mItemListener;
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            show((index + 1) % items.size());
            schedule();
        }
    };

    public AutoScrollView(Context context) {
        this(context, null);
    }

    public AutoScrollView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> {
            TextView line = new TextView(context);
            line.setSingleLine();
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            return line;
        });
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Replaces the lines and starts again from the first.
     */
    public void setData(List<String> data) {
        items.clear();
        items.addAll(data);
        if (items.isEmpty()) {
            setCurrentText("");
        } else {
            index = 0;
            setCurrentText(items.get(0));
            if (mItemListener != null) {
                mItemListener.onItemChanged(0);
            }
        }
        schedule();
    }

    /**
     * The listener hears the index of each line as it comes into view.
     */
    public void setMItemListener(OnItemListener listener) {
        mItemListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }

    private void show(int position) {
        index = position;
        setText(items.get(position));
        if (mItemListener != null) {
            mItemListener.onItemChanged(position);
        }
    }

    private void schedule() {
        removeCallbacks(showNext);
        if (items.size() > 1 && isAttachedToWindow()) {
            postDelayed(showNext, INTERVAL_MS);
        }
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(400L);
        return animation;
    }

    public interface OnItemListener {
        void onItemChanged(int position);
    }
}
