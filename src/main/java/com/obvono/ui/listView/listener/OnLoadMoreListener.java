/*
 * Single callback that list views invoke to request more data.
 */
package com.obvono.ui.listView.listener;

/**
 * 上拉加载接口
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
