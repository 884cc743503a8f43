/*
 * Shows a trading-record screen with one tab per entry in tabs, each tab backed by a list
 * fragment. initContent attaches a TabAdapter to the view pager and links the tab layout to it, so
 * the tab count, titles and fragments all follow tabs in its order.
 */
package com.obvono.loan.view.order

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obvono.loan.R
import com.obvono.loan.view.order.OrderListFragment.OrderType
import com.obvono.loan.view.order.RepayListFragment.RepayType
import com.obvono.ui.BaseFragment
import com.obvono.ui.BaseToolBarActivity
import kotlinx.android.synthetic.main.activity_repay.*

/**
 * 交易记录
 */
class DealRecordActivity : BaseToolBarActivity() {

    companion object

    // Each pair gives a tab title and an enum value from either OrderType or RepayType; only that
    // value's ordinal reaches the fragment.
    var tabs: Array<Pair<String, Enum<*>>> = arrayOf(
        "借款记录" to OrderType.JKJL,
        "还款记录" to RepayType.HKJL,
        "购买记录" to OrderType.GMJL,
        "待付订单" to OrderType.DFDD
    )

    override fun getContentLayoutId(): Int {
        return R.layout.activity_repay
    }

    override fun getToolBarTitle(): String {
        return "交易记录"
    }

    override fun initContent() {
        val adapter = TabAdapter(supportFragmentManager)
        viewpager.adapter = adapter
        tablayout.setupWithViewPager(viewpager)
    }

    inner class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = createFragment(position)

        override fun getCount(): Int = tabs.size

        override fun getPageTitle(position: Int): CharSequence? = tabs[position].first

        private fun createFragment(position: Int): Fragment {
            val type = tabs[position].second
            // Only RepayType.HKJL, at position 1, gets a RepayListFragment; every other position
            // gets an OrderListFragment.
            val fragment: BaseFragment = if (type == RepayType.HKJL) RepayListFragment() else OrderListFragment()
            val bundle = Bundle()
            // Ordinals from two different enums share this one key, so each fragment must map the
            // number back through its own enum type.
            bundle.putInt("type", type.ordinal)
            fragment.arguments = bundle
            return fragment
        }
    }
}
