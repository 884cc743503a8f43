/*
 * Defines the contract every title bar widget follows: subclasses inflate their own layout and
 * implement each abstract setter to style or show parts of the bar. This base class holds the
 * single TopBarListener that the subclasses' click handlers call. Set the listener after
 * construction, because the subclasses drop clicks while it is null.
 */
package com.obvono.loan.widget.topBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public abstract class FFBaseTopBar extends FrameLayout {

    //标题
    public abstract void setTitle(String TitleStr);

    //返回按钮颜色
    public abstract void setBackIconTint(int color);

    //设置topBar背景色
    public abstract void setTopBarBackgroundColor(int color);

    //标题字体颜色
    public abstract void setTitleTextColor(int color);

    //右边文本
    public abstract void setRightText(String RightStr);

    //右边文本颜色
    public abstract void setRightTextColor(int color);

    //右边图标
    public abstract void setRightImageResource(int res);

    //左边图标
    public abstract void setLeftImageResource(int res);

    //右边图标
    public abstract void setRightImageBase64(String res);

    //是否显示返回按钮
    public abstract void setBackVisibility(int visibility);

    //是否显示关闭按钮
    public abstract void setCloseVisibility(int visibility);

    //右边区域是否显示
    public abstract void setRightVisibility(int visibility);

    /**
     * Subclasses read this field at click time, so replacing the listener takes effect from the
     * next tap.
     */
    public TopBarListener listener;

    public FFBaseTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopBarListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses raise these callbacks. FFCommonTopBar never raises onCloseClick, because it has
     * no close button.
     */
    public interface TopBarListener {
        void onBackClick();

        void onRightClick();

        void onCloseClick();

    }
}
