/*
 * Renders a list of CMS tab items as function entries. Every row uses the same item type, which
 * shows the entry's picture and title and opens the entry's link through the navigator when
 * tapped.
 */
package com.obvono.loan.view.home.adapter

import android.app.Activity
import android.widget.TextView
import com.obvono.loan.R
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.router.Navigator
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import com.obvono.ui.widget.ZAImageView

@Suppress("UNCHECKED_CAST")
class FunctionAdapter(activity: Activity, data: List<Any>?) :
    BaseListAdapter<Any>(activity, data) {
    override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
        // Each element gets a FunctionItem whatever its type, so the unchecked cast only holds if
        // the list contains CmsTabItem values.
        return FunctionItem() as IAdapterItem<Any>
    }

    class FunctionItem : BaseAdapterItem<CMSTableModel.CmsTabItem>() {
        override fun getLayoutId(): Int = R.layout.item_func_layout

        override fun onBindData(item: CMSTableModel.CmsTabItem?, position: Int) {
            ImageLoader.loadImage(
                item?.pictureUrlOne,
                itemView.findViewById<ZAImageView>(R.id.iv_func)
            )
            // A null item gives a null title, so the text view is left blank.
            itemView.findViewById<TextView>(R.id.tv_func).text = item?.title
        }

        override fun onItemReady() {
            itemView.setOnClickListener {
                // A null link is passed to the navigator as an empty string.
                Navigator.openSchema(context, data.link ?: "")
            }
        }

        override fun initViews() {

        }
    }
}
