/*
 * Shows the bill screen: start launches it through Navigator, and initContent places a single
 * OrderListFragment of type CZHK in the repay_fragment container.
 */
package com.obvono.loan.view.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.order.OrderListFragment.OrderType
import com.obvono.ui.BaseToolBarActivity

class MyBillActivity : BaseToolBarActivity() {
    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, MyBillActivity::class.java)
            Navigator.startIntent(context, intent)
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_my_bill
    }

    override fun getToolBarTitle(): String {
        return "我的账单"
    }

    override fun initContent() {
        val fragment = OrderListFragment()
        val bundle = Bundle()
        // The fragment reads this ordinal under the key "type", the same key DealRecordActivity
        // uses for its tabs.
        bundle.putInt("type", OrderType.CZHK.ordinal)
        fragment.arguments = bundle
        // add places a further fragment in the container rather than replacing one already there.
        supportFragmentManager.beginTransaction()
            .add(R.id.repay_fragment, fragment)
            .commit()
    }
}
