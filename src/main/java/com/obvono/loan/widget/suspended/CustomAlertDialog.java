/*
 * Shows a message dialog at 80 percent of the screen width with up to two buttons and its title
 * hidden. setButtons sets each button's label, optional colour and visibility, and stores the
 * listener that one shared click handler forwards left and right taps to. Neither tap dismisses
 * the dialog by itself. setCancelable keeps its own flag, which is used for outside touches and,
 * when false, to block key presses.
 */
package com.obvono.loan.widget.suspended;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvono.loan.R;
import com.obvono.loan.mechanism.exclusionClick.SingleClickListener;
import com.obvono.ui.utils.DisplayUtils;

public class CustomAlertDialog extends Dialog {
    /**
     * Starts true, and onKeyDown reads it to decide whether keys reach Dialog's default handling.
     */
    private boolean cancelable = true;
    private TextView title;
    private TextView message;
    private RelativeLayout leftButton;
    private TextView leftText;
    private TextView rightText;
    private Context context;

    /**
     * Null until setButtons runs, so taps before that are ignored.
     */
    private ButtonListener listener;

    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }

    public CustomAlertDialog(Context ctx) {
        super(ctx);
        context = ctx;
        setContentView(R.layout.layout_alert_dialog);
        title = findViewById(R.id.tv_title);
        message = findViewById(R.id.tv_message);
        leftButton = findViewById(R.id.btn_left);
        leftText = findViewById(R.id.tv_left);
        rightText = findViewById(R.id.btn_right);

        // The title is hidden on creation, and no method here shows it again.
        title.setVisibility(View.GONE);

        // On a 1080 px wide screen this gives 864 px.
        int dialogWidth = (int) (DisplayUtils.Companion.getScreenWidth() * 0.8f);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.width = dialogWidth;
            } else {
                // The height wraps the content only when the window had no attributes.
                lp = new WindowManager.LayoutParams(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialogWindow.setAttributes(lp);
        }
        setupClickListeners();
    }

    @Override
    public void show() {
        super.show();
    }

    private void setupClickListeners() {
        // One listener serves both buttons and tells them apart by view id.
        SingleClickListener singleClickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    //左侧按钮
                    case R.id.btn_left:
                        if (CustomAlertDialog.this.listener != null) {
                            CustomAlertDialog.this.listener.onLeftClick();
                        }
                        break;
                    //右侧按钮
                    case R.id.btn_right:
                        if (CustomAlertDialog.this.listener != null) {
                            CustomAlertDialog.this.listener.onRightClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        leftButton.setOnClickListener(singleClickListener);
        rightText.setOnClickListener(singleClickListener);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    public void setButtons(String leftStr, int leftColor, String rightStr, int rightColor, ButtonListener listener) {
        // An empty or null label hides that button entirely.
        if (TextUtils.isEmpty(leftStr)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftText.setText(leftStr);
            // The colour is a resource id, and 0 keeps the colour from the layout.
            if (leftColor != 0) {
                leftText.setTextColor(context.getResources().getColor(leftColor));
            }
        }

        if (TextUtils.isEmpty(rightStr)) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(rightStr);
            if (rightColor != 0) {
                rightText.setTextColor(context.getResources().getColor(rightColor));
            }
        }
        // Replaces any earlier listener, so only the latest setButtons call receives taps.
        this.listener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
        // Only this field and outside-touch cancelling change here.
        this.setCanceledOnTouchOutside(this.cancelable);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // When not cancelable, every key, back included, is reported as unhandled and never
        // reaches Dialog's own handling.
        if (this.cancelable) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

}
