/*
 * Shows a list of function entries, each rendered as an icon and a title, where a click opens the
 * entry's link and logs the click with a 1-based position. The adapter gives every row the same
 * holder type, and that holder supplies the row layout and binds each entry's fields and click
 * action in onBindData.
 */
package com.app.loan.view.mine

import android.app.Activity
import com.za.runtime.RuntimeManager
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.tools.analytics.trackElementClick
import com.obvono.loan.view.mine.model.CMSFunctionResponse
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import kotlinx.android.synthetic.main.mine_func_adpater_item.view.*

/**
 * mine function adapter
 */
class MineFunctionAdapter : BaseListAdapter<CMSFunctionResponse.CMSFunctionItem> {

    constructor(
        activity: Activity,
        list: List<CMSFunctionResponse.CMSFunctionItem>?
    ) : super(activity, list) {

    }

    // Ignores obj and returns a new holder on each call, so every row uses the same layout.
    override fun getAdapterItem(obj: Any?): IAdapterItem<CMSFunctionResponse.CMSFunctionItem> {
        return MineFunctionItemHolder()
    }

    class MineFunctionItemHolder : BaseAdapterItem<CMSFunctionResponse.CMSFunctionItem>() {

        override fun getLayoutId(): Int {
            return R.layout.mine_func_adpater_item
        }

        override fun onItemReady() {

        }

        override fun initViews() {

        }

        /**
         * A null item still binds: the icon gets a null URL, the title is set to null, and the
         * click uses empty strings.
         */
        override fun onBindData(item: CMSFunctionResponse.CMSFunctionItem?, position: Int) {
            ImageLoader.loadImage(item?.pictureUrlOne, itemView.mine_func_item_icon)
            itemView.mine_func_item_tv.text = item?.title
            itemView.setOnClickListener {
                // Uses an empty string when the item or its link is null.
                Navigator.openSchema(context, item?.link ?: "")
                // Reports a 1-based position, so the row at position 0 is tracked as "1".
                RuntimeManager.analytics.trackElementClick(
                    "", "${position + 1}", item?.title ?: ""
                )
            }
        }
    }

}
