/*
 * Shows one home CMS floor as a vertical nested list of banner entries. onItemReady sets the
 * vertical layout on rv_cms_banner_list once, and each onBindData fills that list's
 * SingleItemAdapter with homePageConfigInfoList and redraws all rows.
 */
package com.obvono.loan.view.home.banner

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R
import com.obvono.loan.view.home.adapter.SingleItemAdapter
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.RecyclerViewLayouts

class BannerFloorHolder : BaseAdapterItem<HomeCmsFloorModel>() {

    override fun getLayoutId(): Int {
        return R.layout.home_cms_list_banner_layout
    }

    override fun onItemReady() {
        val list = itemView.findViewById<RecyclerView>(R.id.rv_cms_banner_list)
        RecyclerViewLayouts.setVerticalLayout(list)
    }

    override fun onBindData(model: HomeCmsFloorModel?, position: Int) {
        // The adapter already attached to the list is reused, and a new one is made and attached
        // only on the first bind; the cast assumes any adapter found there is a SingleItemAdapter.
        val itemAdapter = this.run {
            (if (itemView.findViewById<RecyclerView>(R.id.rv_cms_banner_list).adapter != null) {
                itemView.findViewById<RecyclerView>(R.id.rv_cms_banner_list).adapter as SingleItemAdapter
            } else {
                val bannerAdapter = SingleItemAdapter(context as Activity, null)
                itemView.findViewById<RecyclerView>(R.id.rv_cms_banner_list).adapter = bannerAdapter
                bannerAdapter
            })
        }
        // Items come from the holder's data property, not the model parameter.
        itemAdapter.setItems(data.homePageConfigInfoList)
        itemAdapter.notifyDataSetChanged()
    }

    override fun initViews() {
    }
}
