/*
 * Builds the order list's rows by creating a new DealItem for each item, using the adapter's order
 * type.
 */
package com.obvono.loan.view.order

import android.app.Activity
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

class OrderAdapter(activity: Activity, data: List<Any>?, private val type: OrderListFragment.OrderType) : BaseListAdapter<Any>(activity, data) {
    /**
     * Each item is its own key, so items must be non-null.
     */
    override fun getItemKey(item: Any?): Any = item!!
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        return (DealItem(type) as? IAdapterItem<Any>)!!
    }
}
