/*
 * Callback a loading layout fires when the user taps to retry loading.
 */
package com.obvono.ui.widget.loading;

/**
 * 重新加载的点击事件
 */
public interface ReLoadClickListener {
    void onReLoadClick();
}
