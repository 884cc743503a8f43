/*
 * Chooses an item view for each home list element from the element's runtime type: notices, credit
 * info, CMS function or carousel blocks, the footer, and CMS floors. Anything else, and any CMS
 * block with no content, gets an empty NullAdapterItem. The credit card item is stored in a field
 * so that release() can call refresh on it.
 */
package com.obvono.loan.view.home.adapter

import androidx.fragment.app.Fragment
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.model.NotificationListModel
import com.obvono.loan.view.home.banner.BannerFloorHolder
import com.obvono.loan.view.home.banner.HomeBannerHolder
import com.obvono.loan.view.home.banner.HomeCreditCardItem
import com.obvono.loan.view.home.banner.HomeFooterItem
import com.obvono.loan.view.home.banner.HomeFuncItem
import com.obvono.loan.view.home.banner.HomeNoticeItem
import com.obvono.loan.view.home.model.FooterModel
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.listView.NullAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem

@Suppress("UNCHECKED_CAST")
class HomeListAdapter(fragment: Fragment, data: List<Any>?) : BaseListAdapter<Any>(fragment, data) {
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        // getItemKey returns the element itself, so the checks below test the model object.
        val dataFromList = getItemKey(item)
        return when {
            dataFromList is NotificationListModel -> HomeNoticeItem() as IAdapterItem<Any>
            dataFromList is CreditInfo -> {
                // Each credit element replaces the stored item, so release() reaches only the most
                // recently created credit card item.
                creditItem = HomeCreditCardItem()
                creditItem?.setFragment(fragment)
                creditItem as IAdapterItem<Any>
            }
            dataFromList is CMSTableModel -> {
                // Uses the type string together with a non-empty list. For example, type
                // "Carousel" with an empty list falls through to NullAdapterItem.
                if (dataFromList.type == "Function" && !dataFromList.list.isNullOrEmpty()) {
                    HomeFuncItem() as IAdapterItem<Any>
                } else if (dataFromList.type == "Carousel" && !dataFromList.list.isNullOrEmpty()) {
                    HomeBannerHolder() as IAdapterItem<Any>
                } else {
                    NullAdapterItem<Any>() as IAdapterItem<Any>
                }
            }
            dataFromList is FooterModel -> HomeFooterItem() as IAdapterItem<Any>
            dataFromList is HomeCmsFloorModel -> {
                // A floor with a null or empty config list is shown as an empty item.
                if (!dataFromList.homePageConfigInfoList.isNullOrEmpty()) BannerFloorHolder() as IAdapterItem<Any> else NullAdapterItem<Any>() as IAdapterItem<Any>
            }
            else -> NullAdapterItem<Any>() as IAdapterItem<Any>
        }
    }

    override fun getItemKey(item: Any?): Any {
        // The not-null assertion makes a null element throw instead of being mapped to an empty
        // item.
        return item!!
    }

    fun release() {
        // Does nothing when no credit element has been bound.
        creditItem?.refresh()
    }

    private var creditItem: HomeCreditCardItem? = null
}
