/*
 * Shows the home page grid of function entries from a CMSTableModel and hides the whole row when
 * there are none. onBindData chooses the column count from the number of entries, applies a grid
 * layout and gives the entries to a FunctionAdapter that is created once and reused.
 */
package com.obvono.loan.view.home.banner

import android.app.Activity
import android.view.View
import com.obvono.loan.R
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.view.home.adapter.FunctionAdapter
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.RecyclerViewLayouts
import kotlinx.android.synthetic.main.home_func_item_layout.view.*

class HomeFuncItem : BaseAdapterItem<CMSTableModel>() {
    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.home_func_item_layout
    }

    override fun onBindData(model: CMSTableModel?, position: Int) {
        // The null check uses model, but the entries are read from data. A null or empty list
        // hides the row with GONE.
        if (model != null && data.list != null && data.list?.isNotEmpty() == true) {
            itemView.visibility = View.VISIBLE
            val list: List<CMSTableModel.CmsTabItem>? = data.list
            var columns = 0
            // column count of the grid depends on the number of entries
            list?.size?.let {
                // Up to 5 entries fit on one row. 6 gives 3 columns (two rows of 3), 7 or 8 give 4
                // columns, and 9 or more are capped at 5. Every size matches an earlier branch, so
                // else is never reached.
                columns = when {
                    it <= 5 -> it
                    it >= 9 -> 5
                    it == 6 -> 3
                    it == 7 || it == 8 -> 4
                    else -> 0
                }
            }
            // The layout is reapplied on every bind because the column count depends on the
            // current data.
            RecyclerViewLayouts.setGridLayout(itemView.funcRvList, columns)

            // As with the other rows, the first bind needs context to be an Activity to create the
            // adapter.
            val adapter: FunctionAdapter = if (itemView.funcRvList.adapter != null) {
                itemView.funcRvList.adapter as FunctionAdapter
            } else {
                val mAdapter: FunctionAdapter = FunctionAdapter((context as Activity), null)
                itemView.funcRvList.adapter = mAdapter
                mAdapter
            }
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        } else {
            itemView.visibility = View.GONE
        }
    }

    override fun onItemReady() {

    }
}
