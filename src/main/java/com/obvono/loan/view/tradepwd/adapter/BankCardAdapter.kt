/*
 * Feeds bank card entries into BaseListAdapter and renders every item with a new BankCardItem.
 */
package com.obvono.loan.view.tradepwd.adapter

import android.app.Activity
import com.obvono.loan.view.tradepwd.adapter.item.BankCardItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

/**
 * 银行卡列表适配器
 */
class BankCardAdapter(activity: Activity, data: List<Any>?) :
    BaseListAdapter<Any>(activity, data) {

    override fun getItemKey(item: Any?): Any {
        // Each item is its own key, so a null item throws here.
        return item!!
    }

    /**
     * Type erasure lets this cast succeed, so the list items must really be BankCardModel
     * instances.
     */
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> =
        (BankCardItem() as? IAdapterItem<Any>)!!
}
