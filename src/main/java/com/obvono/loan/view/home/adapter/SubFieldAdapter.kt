/*
 * Chooses a floor holder for each CMS sub field from its component type code. The subFieldList has
 * to be non-empty for the code to count; otherwise an empty item is used.
 */
package com.obvono.loan.view.home.adapter

import android.app.Activity
import com.obvono.loan.view.home.banner.Floor2008Holder
import com.obvono.loan.view.home.banner.Floor3001Holder
import com.obvono.loan.view.home.banner.SlideFloorHolder
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.listView.NullAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

@Suppress("UNCHECKED_CAST")
class SubFieldAdapter(activity: Activity, data: List<Any>?) :
    BaseListAdapter<Any>(activity, data) {

    // Picks the item by the CMS component type code; empty sub lists fall back to an empty item
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        // An element that is not a SubField makes this cast throw ClassCastException instead of
        // falling back to an empty item.
        val dataFromList = getItemKey(item) as HomeCmsFloorModel.SubField
        return when {
            // For example, "2010" with two sub fields gives SlideFloorHolder, while "2008" with a
            // null list falls to the else branch.
            dataFromList.fieldComponentType == "2008" && !dataFromList.subFieldList.isNullOrEmpty() -> {
                Floor2008Holder() as IAdapterItem<Any>
            }
            dataFromList.fieldComponentType == "2010" && !dataFromList.subFieldList.isNullOrEmpty() -> {
                SlideFloorHolder() as IAdapterItem<Any>
            }
            dataFromList.fieldComponentType == "3001" && !dataFromList.subFieldList.isNullOrEmpty() -> {
                Floor3001Holder() as IAdapterItem<Any>
            }
            else -> NullAdapterItem<Any>() as IAdapterItem<Any>
        }
    }

    override fun getItemKey(item: Any?): Any {
        // A null element fails this not-null assertion before the cast above is reached.
        return item!!
    }
}
