/*
 * Shows each element as a HomeBannerItem, whatever its type.
 */
package com.obvono.loan.view.home.adapter

import android.app.Activity
import com.obvono.loan.view.home.banner.HomeBannerItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

@Suppress("UNCHECKED_CAST")
class SingleItemAdapter(activity: Activity, data: List<Any>?) :
    BaseListAdapter<Any>(activity, data) {

    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        return HomeBannerItem() as IAdapterItem<Any>
    }

    override fun getItemKey(item: Any?): Any {
        // A null element throws here.
        return item!!
    }
}
