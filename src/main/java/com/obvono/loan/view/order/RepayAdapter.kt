package com.obvono.loan.view.order

import android.app.Activity
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

class RepayAdapter(activity: Activity, items: List<Any>?) : BaseListAdapter<Any>(activity, items) {
    /**
     * Every item is shown by RepayItem. A failed cast throws here.
     */
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        //如果有多种itemView展示类型，可根据item类型自行选择Adapter
        return (RepayItem() as? IAdapterItem<Any>)!!
    }

    /**
     * Each item is its own key.
     */
    override fun getItemKey(item: Any?): Any {
        return item!!
    }
}
