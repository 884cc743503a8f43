/*
 * Renders one home page content floor as a row with a title, an optional clickable subtitle and a
 * nested vertical list of sub-fields. onItemReady sets up the nested list's layout and the
 * subtitle click. onBindData fills the texts and passes the sub-field list to an adapter that is
 * created once and reused on later binds.
 */
package com.obvono.loan.view.home.banner

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.home.adapter.SubFieldAdapter
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.RecyclerViewLayouts
import kotlinx.android.synthetic.main.home_cms_list_banner_item_layout.view.*

class HomeBannerItem : BaseAdapterItem<HomeCmsFloorModel.HomePageConfigInfoList>() {
    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.home_cms_list_banner_item_layout
    }

    override fun onBindData(model: HomeCmsFloorModel.HomePageConfigInfoList?, position: Int) {
        itemView.tv_floor_name.text = model?.fieldTitle
        // A null or empty subtitle is set to GONE, so it takes no space and cannot be tapped.
        if (TextUtils.isEmpty(model?.fieldSubTitle)) {
            itemView.tv_fieldSubTitle.visibility = View.GONE
        } else {
            itemView.tv_fieldSubTitle.text = model?.fieldSubTitle
            itemView.tv_fieldSubTitle.visibility = View.VISIBLE
        }
        //配置子list adapter
        val adapter: SubFieldAdapter = if (itemView.rv_cms_list.adapter != null) {
            itemView.rv_cms_list.adapter as SubFieldAdapter
        } else {
            val mAdapter: SubFieldAdapter = SubFieldAdapter(context as Activity, null)
            itemView.rv_cms_list.adapter = mAdapter
            mAdapter
        }
        adapter.setItems(data.subFieldList)
        adapter.notifyDataSetChanged()
    }

    override fun onItemReady() {
        RecyclerViewLayouts.setVerticalLayout(itemView.rv_cms_list)
        // The listener reads data when it is clicked, not when it is set up, so it tracks and
        // opens the link of the model bound last.
        itemView.tv_fieldSubTitle.setOnClickListener {
            //跳轉h5
            AnalyticsTracker.trackElementClick("首页", "", data.fieldTitle, "右上角按钮", data.fieldLinkUrl)
            Navigator.openWebPage(context, data.fieldLinkUrl)
        }
    }
}
