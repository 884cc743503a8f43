/*
 * Base for list row items: bindView stores the row view and its context and then calls initViews
 * for subclass lookups. onUpdateViews stores the data and position before calling onBindData.
 * bindView has to come first, as the holder in BaseListAdapter does it, since subclasses read
 * itemView.
 */
package com.obvono.ui.listView.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

public abstract class BaseAdapterItem<T> implements IAdapterItem<T> {
    protected View itemView;
    protected Context context;
    protected T data;
    protected int position;

    @Override
    public void bindView(View itemView) {
        this.itemView = itemView;
        context = itemView.getContext();
        initViews();
    }

    @Override
    public void onUpdateViews(T data, int position) {
        this.data = data;
        this.position = position;
        onBindData(this.data, position);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * BaseAdapterItem 中查找View 的方法。
     *
     * @param id R.id.xxx
     * @param <E> View
     * @return View
     * @see View
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(final int id) {
        try {
            // Returns null when no view has the id; the result is cast to whatever view type the
            // caller expects.
            return (E) itemView.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("BaseAdapterItem", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    protected abstract void onBindData(T data, int position);

    protected abstract void initViews();
}
