/*
 * Adapts a list of untyped items to rows, each drawn by a new RepayBillItem given the isFindRepay
 * flag.
 */
package com.obvono.loan.view.order

import android.app.Activity
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

class RepayListAdapter(activity: Activity, data: List<Any>?, private var isFindRepay: Boolean) :
    BaseListAdapter<Any>(activity, data) {
    override fun getItemKey(item: Any?): Any {
        // Each item is its own key and must not be null, or the assertion throws.
        return item!!
    }

    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        return (RepayBillItem(isFindRepay) as? IAdapterItem<Any>)!!
    }
}
