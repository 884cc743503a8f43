/*
 * An edit-text-based view that acts as a resend-code button with a 60-second countdown on the main
 * thread. startCountDown disables the view and posts countDownTask, which reschedules itself each
 * second and updates the text. When the count reaches zero it calls stopCountDown, which enables
 * the view again. The enabled state serves as the "not counting" flag for both methods, and the
 * optional callback is told when a countdown starts and ends.
 */
package com.obvono.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvono.ui.R;

public class CheckCodeView extends AppCompatEditText {

    private Context context;

    /**
     * Each view has its own handler, so removeCallbacksAndMessages(null) clears only this view's
     * queued work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String suffix;

    /**
     * Length of one countdown, in seconds.
     */
    final int TOTAL_SECONDS = 60;

    int remainingSeconds = TOTAL_SECONDS;

    public CheckCodeView(final Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        this.context = context;
    }

    public void setSuffixUnit(String suffix){
        this.suffix = suffix;
    }

    /**
     * Example: the first run comes right after startCountDown and shows 59. The run at 0 calls
     * stopCountDown, which replaces that text with the resend string, resets the counter and then
     * fires onFinish.
     */
    Runnable countDownTask = new Runnable() {
        public void run() {
            remainingSeconds--;
            CheckCodeView.this.setText(context.getString(TextUtils.isEmpty(suffix)? R.string.re_send_time : R.string.count_down_time, remainingSeconds));
            if (remainingSeconds <= 0) {
                stopCountDown();
                remainingSeconds = TOTAL_SECONDS;
                if(callback!=null)
                    callback.onFinish();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void startCountDown() {
        // A disabled view is already counting, so repeated calls cannot queue a second task.
        if(!isEnabled())
            return;
        setEnabled(false);
        remainingSeconds = TOTAL_SECONDS;
        if(callback!=null)
            callback.onStart();
        handler.post(countDownTask);
        setBackgroundResource(0);
        setTextColor(Color.parseColor("#CCCCCC"));
    }

    public void stopCountDown() {
        // Pending ticks are always cleared, even when the view is already enabled and the rest is
        // skipped.
        handler.removeCallbacks(countDownTask);
        handler.removeCallbacksAndMessages(null);
        if (isEnabled()) {
            return;
        }
        remainingSeconds=TOTAL_SECONDS;
        setText(getResources().getString(R.string.re_send));
        setEnabled(true);
        setBackgroundResource(0);
        setTextColor(Color.parseColor("#12C287"));
    }

    //回调接口
    public interface CountDownCallback
    {
        void onStart();
        void onFinish();
    }

    CountDownCallback callback;

    public void setOnCheckCodeViewinterface(CountDownCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped so nothing updates the view after detach, and the view is
        // enabled again, so a later attach can start a new countdown.
        stopCountDown();
    }
}
