/*
 * Animates a horizontal bar toward reported load values instead of jumping to them. setProgress
 * records a target and schedules a runnable that, every 20 ms, moves a float progress forward and
 * pushes its integer part to the real bar. Once the target is met, the bar keeps creeping toward
 * 80. At 100 or more, the runnable asks the listener to hide and resets.
 */
package com.obvono.loan.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 处理webview加载进度条
 */
public class FFSmoothProgressBar extends ProgressBar {
    private float targetProgress = 0;
    private float currentProgress = 0;
    private float startProgress = 0;

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step is one twentieth of the distance measured from where this target began, so
            // a target is reached in about 20 ticks. For example, start 30 and target 70 give
            // steps of 2. The 0.1 floor keeps the bar moving when the gap is tiny.
            if (currentProgress < targetProgress) {
                float inc = Math.max((targetProgress - startProgress) / 20f, 0.1f);
                currentProgress += inc;
                FFSmoothProgressBar.super.setProgress((int) currentProgress);
            } else if (currentProgress < 80) {
                // With the target met but below 80, the bar advances one hundredth of the gap from
                // the start to 80 on each tick, so it keeps moving while the page stalls.
                float inc = Math.max((80 - startProgress) / 100, 0.1f);
                currentProgress += inc;
                FFSmoothProgressBar.super.setProgress((int) currentProgress);
            } else {
                // Unless progress has reached 100, execution falls through to the repost below, so
                // the runnable keeps ticking idly every 20 ms until a higher target arrives.
                FFSmoothProgressBar.this.removeCallbacks(progressRunnable);
                if (currentProgress >= 100) {
                    FFSmoothProgressBar.this.resetProgress();
                    return;
                }
            }
            FFSmoothProgressBar.this.postDelayed(progressRunnable, 20);
        }

    };
    private SmoothProgressListener listener;


    public FFSmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // A value below the last target means a new load has begun, so the bar restarts from zero.
        if (progress < targetProgress) {
            currentProgress = 0;
            super.setProgress(0);
        }
        // Do not track progress of 100.. we have to manually reset
        if (progress == 100 && targetProgress == 100)
            return;
        // 如果不显示progressBar就置为显示状态
        if (listener != null) {
            listener.onShow();
        }
        // Cancels any pending tick so only one runnable chain runs, then animates from the current
        // position toward the new target.
        FFSmoothProgressBar.this.removeCallbacks(progressRunnable);
        targetProgress = progress;
        startProgress = currentProgress;
        FFSmoothProgressBar.this.postDelayed(progressRunnable, 20);
    }

    /**
     * Without a listener, nothing is reset and the bar stays at its last value.
     */
    private void resetProgress() {
        if (listener != null) {
            listener.onHide();
            currentProgress = 0;
            super.setProgress(0);
        }
    }

    public void setSmoothProgressListener(SmoothProgressListener listener) {
        this.listener = listener;
    }

    public interface SmoothProgressListener {

        void onShow();

        void onHide();
    }

}
