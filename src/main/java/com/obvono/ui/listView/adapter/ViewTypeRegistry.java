package com.obvono.ui.listView.adapter;

import android.util.SparseArray;

/**
 * Registry that maps item keys to view types.
 */
public class ViewTypeRegistry {
    /**
     * Registered keys, indexed by their view type
     */
    private SparseArray<Object> types = new SparseArray<>();

    /**
     * If the key is not registered yet it is added and its new view type is returned,
     * if already registered its existing view type is returned, so each key has a unique view type.
     *
     * @param type key to register
     * @return ViewType
     */
    public int getViewType(Object type) {
        // SparseArray.indexOfValue compares with ==, so equal but distinct keys get separate
        // types. Types count up: first key 0, next new key 1.
        int viewType = types.indexOfValue(type);
        if (viewType == -1) {
            viewType = types.size();
            types.put(viewType, type);
        }
        return viewType;
    }

    /**
     * The key registered under a view type, or null for an unknown type.
     */
    public Object getType(int viewType) {
        return types.get(viewType);
    }
}
