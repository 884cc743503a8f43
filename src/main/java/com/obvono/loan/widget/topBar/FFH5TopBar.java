/*
 * Implements the title bar shown above web pages, with separate back and close buttons plus a
 * right text or icon area. The constructor inflates the layout and pads the top by the status bar
 * height. It then looks up the children and wires one shared click handler that maps back, close
 * and right taps onto the base-class listener.
 */
package com.obvono.loan.widget.topBar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.ImmersionBar;
import com.obvono.loan.R;
import com.obvono.loan.mechanism.exclusionClick.SingleClickListener;

/**
 * 功能：返回、关闭，右边文字或图标
 */
public class FFH5TopBar extends FFBaseTopBar {

    View rootView;
    FrameLayout backIcon;
    FrameLayout closeIcon;
    TextView titleView;
    TextView rightTextView;
    SimpleDraweeView rightIcon;
    LinearLayout backLayout;
    LinearLayout rightLayout;

    public FFH5TopBar(Context context) {
        this(context, null);
    }

    public FFH5TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with a root returns that root, so rootView is this bar itself and the
        // status-bar padding applies to the whole bar. The padding lookup casts the context to
        // Activity, so building the bar from any other context throws ClassCastException.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_h5_top_bar, this);

        // 顶部留出状态栏高度
        rootView.setPadding(0, ImmersionBar.getStatusBarHeight((Activity) context), 0, 0);

        backLayout = rootView.findViewById(R.id.lyt_back);
        backIcon = rootView.findViewById(R.id.ic_back);
        closeIcon = rootView.findViewById(R.id.ic_close);
        titleView = rootView.findViewById(R.id.tv_top_title);
        rightTextView = rootView.findViewById(R.id.tv_right);
        rightIcon = rootView.findViewById(R.id.iv_icon_right);
        rightLayout = rootView.findViewById(R.id.lyt_right);

        bindClickListeners();
    }

    /**
     * Here back is tied to the ic_back icon, not the lyt_back layout, yet setBackVisibility
     * toggles lyt_back.
     */
    private void bindClickListeners() {
        SingleClickListener clickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.ic_back:
                        if (listener != null) {
                            listener.onBackClick();
                        }
                        break;
                    case R.id.ic_close:
                        if (listener != null) {
                            listener.onCloseClick();
                        }
                        break;
                    case R.id.lyt_right:
                        if (listener != null) {
                            listener.onRightClick();
                        }
                        break;
                }
            }
        };
        backIcon.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        rightLayout.setOnClickListener(clickListener);
    }

    @Override
    public void setTopBarBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * Left empty, so tint requests have no effect on this bar.
     */
    @Override
    public void setBackIconTint(int color) {
    }

    @Override
    public void setTitle(String TitleStr) {
        titleView.setText(TitleStr);
    }

    @Override
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setRightText(String RightStr) {
        rightTextView.setText(RightStr);
    }

    @Override
    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * Loads the resource into rightIcon through a res: URI built from the id. rightIcon is the
     * same view that setRightImageResource fills.
     */
    @Override
    public void setLeftImageResource(int res) {
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(res))
                .build();
        rightIcon.setImageURI(uri);
    }

    @Override
    public void setRightImageResource(int res) {
        // Sets the drawable directly rather than through a URI, unlike setLeftImageResource.
        rightIcon.setImageResource(res);
    }

    @Override
    public void setRightImageBase64(String res) {
        //image base64
        rightIcon.setImageURI(res);
    }

    @Override
    public void setBackVisibility(int visibility) {
        backLayout.setVisibility(visibility);
    }

    @Override
    public void setCloseVisibility(int visibility) {
        // Close visibility works here, unlike in FFCommonTopBar.
        closeIcon.setVisibility(visibility);
    }

    @Override
    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

}
