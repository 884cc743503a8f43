/*
 * Declares the four state switches (loading, content, load failed, no network) that a
 * FrameLayout-based loading view must implement, and holds the reload listener that subclasses
 * notify when the user asks to retry.
 */
package com.obvono.ui.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseLoadingLayout extends FrameLayout {

    /**
     * Protected so subclasses can fire it from their own click handling; it stays null until set,
     * so callers check for null first.
     */
    protected ReLoadClickListener reLoadClickListener;

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取点击监听事件
     */
    public ReLoadClickListener getReLoadClickListener() {
        return reLoadClickListener;
    }

    /**
     * 设置点击重新加载监听
     */
    public void setOnReLoadClickListener(ReLoadClickListener listener) {
        reLoadClickListener = listener;
    }

    /**
     * 加载失败时的状态切换
     */
    public abstract void showLoadFailed();

    /**
     * 显示错误界面
     */
    public abstract void showNoNetwork();

    /**
     * 显示正常内容
     */
    public abstract void showContent();

    /**
     * 显示加载中界面
     */
    public abstract void showLoading();

}
