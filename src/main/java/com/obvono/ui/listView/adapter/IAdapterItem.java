/*
 * Row item contract: getLayoutId, bindView and onItemReady are called once per holder, then
 * onUpdateViews on each bind.
 */
package com.obvono.ui.listView.adapter;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public interface IAdapterItem<T> {
    @LayoutRes
    int getLayoutId();

    void bindView(View root);

    @Keep
    @NonNull
    void onUpdateViews(T model, int position);

    void onItemReady();
}
