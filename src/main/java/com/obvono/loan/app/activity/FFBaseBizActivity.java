/*
 * Puts every content view a subclass sets inside a shared layout that has a top bar container, a
 * hidden inner remind area and a content frame, unless isRawContentView returns true. Both
 * single-argument setContentView overloads lead into the (View, LayoutParams) one. That overload
 * records contentView and, in the wrapped case, builds the top bar from createTopBar, wiring its
 * back, close and right actions to onBackPressed, finish and onTopBarRightClick. initStatusBar
 * runs from BaseActivity after initViews and dereferences contentView, so setContentView must
 * already have been called by then.
 */
package com.obvono.loan.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvono.loan.R;
import com.obvono.loan.widget.topBar.FFBaseTopBar;
import com.obvono.loan.widget.topBar.FFCommonTopBar;

/**
 * BaseActivity with Topbar
 */
public abstract class FFBaseBizActivity extends BaseActivity{

    private FFBaseTopBar topBar;
    private View contentView;
    private FrameLayout topBarContainer;
    private FrameLayout contentLayout;
    private FrameLayout innerRemindLayout;

    @Override
    public void initStatusBar() {
        setContentFitsSystemWindows(true);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent ignores the layout root's own layout attributes; the
        // MATCH_PARENT params from the next overload take their place.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentFitsSystemWindows(boolean fits) {
        contentView.setFitsSystemWindows(fits);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isRawContentView()) {
            // In raw mode no wrapper or top bar is built and topBar stays null.
            contentView = view;
            super.setContentView(view, params);
        } else {
            View rootView = LayoutInflater.from(this).inflate(R.layout.activity_base_with_topbar, null);
            // contentView is the wrapper's root, not the subclass view, so
            // setContentFitsSystemWindows acts on the whole wrapper, top bar included.
            contentView = rootView.findViewById(R.id.root);
            topBarContainer = rootView.findViewById(R.id.lyt_topbar);
            innerRemindLayout = rootView.findViewById(R.id.lyt_inner_remind);
            innerRemindLayout.setVisibility(View.GONE);
            contentLayout = rootView.findViewById(R.id.lyt_content);
            contentLayout.addView(view);
            super.setContentView(rootView, params);
            initTopBar();
        }

    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        topBar = createTopBar();
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBar.setLayoutParams(topBarParams);
        topBar.setTopBarListener(new FFBaseTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onCloseClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                onTopBarRightClick();
            }
        });
        topBarContainer.addView(topBar);
    }

    /**
     * Subclasses return true to set their view directly, without the top bar wrapper.
     */
    public boolean isRawContentView() {
        return false;
    }

    /**
     * 子类根据需要创建TopBar
     */
    public FFBaseTopBar createTopBar() {
        return new FFCommonTopBar(this);
    }

    /**
     * 获得当前页面使用的TopBar
     */
    public FFBaseTopBar getTopBar() {
        // Before a wrapped setContentView, or in raw mode, each call returns a new FFCommonTopBar
        // that is not in the view hierarchy, so changes made to it are not kept.
        if (topBar == null) {
            return new FFCommonTopBar(this);
        }
        return topBar;
    }

    public void onTopBarRightClick() {

    }
}
