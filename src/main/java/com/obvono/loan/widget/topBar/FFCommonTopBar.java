/*
 * Implements the plain title bar. The constructor inflates a fixed layout into this FrameLayout,
 * looks up each child view, then wires one shared click handler that forwards back and right-area
 * taps to the inherited listener. The setters write straight to the views found. Close visibility
 * and the left image are accepted but have no effect here.
 */
package com.obvono.loan.widget.topBar;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obvono.loan.R;
import com.obvono.loan.mechanism.exclusionClick.SingleClickListener;

/**
 * description： 通用
 */

public class FFCommonTopBar extends FFBaseTopBar {

    View rootView;
    ImageView backIcon;
    TextView titleView;
    TextView rightTextView;
    SimpleDraweeView rightIcon;
    LinearLayout backLayout;
    LinearLayout rightLayout;
    View bottomLine;

    public FFCommonTopBar(Context context) {
        this(context, null);
    }

    public FFCommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as the root, the layout's children are attached directly to the bar. The
        // findViewById calls below search that new tree, so they must come after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_common_top_bar, this);
        rootView = findViewById(R.id.layout_view_top);
        backIcon = findViewById(R.id.iv_back);
        backLayout = findViewById(R.id.lyt_back);
        titleView = findViewById(R.id.tv_top_title);
        rightTextView = findViewById(R.id.tv_right);
        rightIcon = findViewById(R.id.iv_icon_right);
        rightLayout = findViewById(R.id.lyt_right);
        bottomLine = findViewById(R.id.bottom_line);

        bindClickListeners();

    }

    /**
     * One SingleClickListener serves both areas and picks the action by view id. Any other id
     * falls through and does nothing.
     */
    private void bindClickListeners() {
        SingleClickListener clickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.lyt_back:
                        if (listener != null) {
                            listener.onBackClick();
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
        // The listeners sit on the whole back and right layouts rather than only their icons, so a
        // tap anywhere in those areas counts.
        backLayout.setOnClickListener(clickListener);
        rightLayout.setOnClickListener(clickListener);
    }

    @Override
    public void setTopBarBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void setBackIconTint(int color) {
        backIcon.setColorFilter(color);
    }

    @Override
    public void setTitle(String TitleStr) {
        titleView.setText(TitleStr);
    }

    /**
     * There is no close button in this layout, so the call does nothing.
     */
    @Override
    public void setCloseVisibility(int visibility) {

    }

    @Override
    public void setLeftImageResource(int res) {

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

    @Override
    public void setRightImageResource(int res) {
        // Turns the numeric resource id into a res: URI, so the Fresco view loads a local drawable
        // through the same URI path it uses for other images.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(res))
                .build();
        rightIcon.setImageURI(uri);
    }

    /**
     * The string goes to setImageURI unchanged, so it must already be a complete URI, such as a
     * data URI carrying base64 content. Nothing is decoded here.
     */
    @Override
    public void setRightImageBase64(String res) {
        //image base64
        rightIcon.setImageURI(res);
    }

    @Override
    public void setBackVisibility(int visibility) {
        // Toggles the whole back area. It takes View.VISIBLE, INVISIBLE or GONE.
        backLayout.setVisibility(visibility);
    }

    @Override
    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }
}
