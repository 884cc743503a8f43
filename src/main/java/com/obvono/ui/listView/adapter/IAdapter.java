/*
 * Contract for BaseListAdapter subclasses: supply a new row item per key and convert row data
 * before binding.
 */
package com.obvono.ui.listView.adapter;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public interface IAdapter<T> {
    @NonNull
    IAdapterItem<T> getAdapterItem(Object item);

    @Keep
    @NonNull
    Object getConvertedData(T data, Object item);
}
