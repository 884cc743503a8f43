/*
 * Shows a full-screen transparent popup whose inner panel slides up from the bottom and offers
 * take picture, select picture or cancel. A choice goes to a PhotoPickListener and closes the
 * popup at once. Cancel or a tap on the root view slides the panel down first and then closes it.
 * The hasPicked flag is reset on every show, so the dismiss callback reports onDismissed only when
 * no choice was delivered.
 */
package com.obvono.loan.widget.suspended;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvono.loan.R;
import com.obvono.loan.mechanism.exclusionClick.SingleClickListener;

public class PhotoPickPopup extends PopupWindow {
    private Activity activity;
    private View contentView;

    private LinearLayout dialogLayout;
    private TextView takePictureButton;
    private TextView selectPictureButton;
    private TextView cancelButton;
    /**
     * Set true only after a choice reaches a non-null listener, and read by the dismiss callback.
     */
    private boolean hasPicked = false;

    public PhotoPickPopup(Activity activity) {
        // Filling the screen means taps not consumed by a child land on the root view, and its
        // listener dismisses.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_publish_photo_pick, null);
        dialogLayout = contentView.findViewById(R.id.lyt_dialog);

        takePictureButton = contentView.findViewById(R.id.takePicture);
        selectPictureButton = contentView.findViewById(R.id.selectAPicture);
        cancelButton = contentView.findViewById(R.id.cancel);


        setContentView(contentView);

        // Being focusable lets the popup receive key events such as back.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);


        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        setupListeners();
    }

    public void show() {
        // 如果弹窗已经显示，不需要再次显示
        if (isShowing()) {
            return;
        }
        // Anchored to its own content view, and Gravity.BOTTOM with zero offsets places it at the
        // bottom of the screen.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Moves the panel from one of its own heights below up to its resting place over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        dialogLayout.clearAnimation();
        dialogLayout.startAnimation(translateAnimation);
        setBackgroundAlpha(0.4f);
        // Reset so that a choice from an earlier showing does not suppress onDismissed this time.
        hasPicked = false;
    }

    @Override
    public void dismiss() {
        // 如果弹窗没有显示，不需要隐藏
        if (!isShowing()) {
            return;
        }
        try {
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The window closes only when the slide-down ends, so isShowing stays true
                    // until then.
                    PhotoPickPopup.super.dismiss();
                }
            });
            dialogLayout.clearAnimation();
            dialogLayout.startAnimation(translateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
            // If the animation cannot start, the window closes without it.
            dismissImmediately();
        }
    }

    public void dismissImmediately() {
        // 如果弹窗没有显示，不需要隐藏
        if (!isShowing()) {
            return;
        }
        try {
            // Closes without the slide-out, and any exception from the platform is printed and
            // swallowed.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        // 点击区域外弹窗消失
        contentView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        // 弹窗消失之后回调
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the window closed, and the dismiss call that follows returns at
                // once because the window is no longer showing.
                setBackgroundAlpha(1.0f);
                dismiss();
                // Only a close without a delivered choice is reported, for example cancel or a tap
                // on the root view.
                if (listener != null && !hasPicked) {
                    listener.onDismissed();
                }
            }
        });

        // 点击拍照、相册或取消
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.takePicture) {
                    if (listener != null) {
                        listener.onTakePicture();
                        // Set before dismissImmediately so the dismiss callback sees the choice.
                        hasPicked = true;
                    }
                    dismissImmediately();
                } else if (v.getId() == R.id.selectAPicture) {
                    if (listener != null) {
                        listener.onSelectPicture();
                        hasPicked = true;
                    }
                    dismissImmediately();

                } else if (v.getId() == R.id.cancel) {
                    dismiss();
                }
            }
        };
        takePictureButton.setOnClickListener(clickListener);
        selectPictureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setBackgroundAlpha(float bgAlpha) {

    }

    private PhotoPickListener listener;

    public void setListener(PhotoPickListener listener) {
        this.listener = listener;
    }

    public interface PhotoPickListener {
        void onTakePicture();

        void onSelectPicture();

        void onDismissed();
    }
}
