/*
 * Hosts a HomeCreditCardView as a list row and leaves the CreditInfo it is bound with unused.
 */
package com.obvono.loan.view.home.banner

import androidx.fragment.app.Fragment
import com.obvono.loan.R
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.view.home.HomeCreditCardView
import com.obvono.ui.listView.adapter.BaseAdapterItem
import kotlinx.android.synthetic.main.home_credit_card_item_layout.view.*

class HomeCreditCardItem : BaseAdapterItem<CreditInfo>() {

    private var fragment: Fragment? = null

    fun setFragment(mFragment: Fragment){
        fragment = mFragment
    }

    override fun initViews() {
        // The view becomes a lifecycle observer only if setFragment ran before initViews. With no
        // fragment set, nothing is registered.
        fragment?.lifecycle?.addObserver(itemView.credit_card_view as HomeCreditCardView)

    }
    fun refresh() {
        // Calls refresh on the card view directly, without any bound data.
        itemView.credit_card_view.refresh()

    }
    override fun getLayoutId(): Int {
        return R.layout.home_credit_card_item_layout
    }

    override fun onBindData(info: CreditInfo?, position: Int) {

    }

    override fun onItemReady() {


    }

}
