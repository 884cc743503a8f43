/*
 * A RecyclerView adapter over a list that lets each row choose its item class by key. getItemKey
 * gives a key per element, ViewTypeRegistry turns each distinct key into an int view type, and
 * onCreateViewHolder maps the type back to its key and asks getAdapterItem for a new item. The
 * holder inflates that item's layout and binds it once. Each bind then passes the row data to
 * onUpdateViews, converted through getConvertedData with the same key.
 */
package com.obvono.ui.listView.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter implements IAdapter<T> {


    private ViewTypeRegistry registry = new ViewTypeRegistry();
    //列表数据
    protected List<T> items;
    //所依附的Activity
    protected Activity activity;
    //所依附的Fragment
    protected Fragment fragment;

    public BaseListAdapter(Activity activity, List<T> items) {
        this.items = items;
        this.activity = activity;
    }

    public BaseListAdapter(Fragment fragment, List<T> items) {
        this.items = items;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    private int lastPosition;
    private Object item;

    public void setItems(List<T> items) {
        // Only replaces the list reference; no change notification is sent here.
        this.items = items;
    }

    @Override
    @Deprecated
    public int getItemViewType(int position) {
        lastPosition = position;
        // Example: with the default key every row maps to view type 0, the first type an empty
        // registry hands out.
        item = getItemKey(items.get(position));
        return registry.getViewType(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdapterItemHolder(parent.getContext(), parent, getAdapterItem(registry.getType(viewType)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdapterItemHolder itemHolder = (AdapterItemHolder) holder;
        itemHolder.getAdapterItem().onUpdateViews((T) getConvertedData(items.get(position), getItemKey(items.get(position))), position);
    }


    public Object getItemKey(T data) {
        // Default key shared by all rows, giving one view type unless a subclass returns distinct
        // keys.
        return "-1";
    }

    @Override
    @NonNull
    public Object getConvertedData(T data, Object item) {
        return data;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id follows the slot rather than the data
        // element.
        return position;
    }

    protected class AdapterItemHolder extends RecyclerView.ViewHolder {

        private IAdapterItem<T> adapterItem;

        protected AdapterItemHolder(Context context, ViewGroup parent, IAdapterItem<T> adapterItem) {
            // Inflates without attaching to the parent because RecyclerView adds the view itself;
            // bindView and then onItemReady run once per holder, before any onUpdateViews.
            super(LayoutInflater.from(context).inflate(adapterItem.getLayoutId(), parent, false));
            this.adapterItem = adapterItem;
            this.adapterItem.bindView(itemView);
            this.adapterItem.onItemReady();
        }

        protected IAdapterItem<T> getAdapterItem() {
            return adapterItem;
        }

    }

}
