/*
 * Wraps a ZATitleBarView in an AppCompat Toolbar. The content insets are zeroed and existing
 * children removed, so the title bar, built from the same XML attributes, fills the toolbar as its
 * only child; setListener passes the click listener through to it.
 */
package com.obvono.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class ZAToolBar extends Toolbar {
    private Context context;

    public ZATitleBarView getTitleBarView() {
        return titleBarView;
    }

    private ZATitleBarView titleBarView;

    public ZAToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTitleBar(attrs);
    }

    private void initTitleBar(AttributeSet attrs) {
        setContentInsetsRelative(0, 0);
        removeAllViews();
        titleBarView = new ZATitleBarView(context, attrs);
        addView(titleBarView);
    }

    public void setListener(ZATitleBarView.OnTitleClickListener clickListener) {
        titleBarView.setOnTitleClickListener(clickListener);
    }
}
