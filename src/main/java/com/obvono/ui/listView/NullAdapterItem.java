/*
 * A row item that only inflates a fixed layout; its binding, view-setup and ready hooks are all
 * empty.
 */
package com.obvono.ui.listView;

import com.obvono.ui.R;
import com.obvono.ui.listView.adapter.BaseAdapterItem;

public class NullAdapterItem<T> extends BaseAdapterItem<T> {
    @Override
    public int getLayoutId() {
        return R.layout.ui_widget_null_adapter_item_layout;
    }

    @Override
    protected void onBindData(T data, int position) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onItemReady() {

    }

}
