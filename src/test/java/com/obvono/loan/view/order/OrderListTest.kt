/*
 * Opens the bill list and the transaction-record tabs the way a page link does, through
 * Navigator.openSchema. The lists load from a TestGateway, and rows are checked by their texts and
 * by the web pages their taps open. open() logs in, follows the route from a blank caller and
 * builds the screen it starts. The click extension asserts each tap opens WebActivity and returns
 * its url.
 */
package com.obvono.loan.view.order

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.await
import com.obvono.loan.TestGateway.Companion.texts
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.view.web.WebActivity
import com.obvono.ui.listView.LoadMoreRecycleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    private val gateway = TestGateway()

    @Before
    fun start() {
        gateway.start()
    }

    @After
    fun stop() = gateway.stop()

    /** Opens the route as a link on a page does, and starts the screen it leads to. */
    private fun <T : Activity> open(phone: String, schema: String, type: Class<T>): T {
        gateway.login(phone)
        // A blank activity is the caller, so the route's start can be read from its shadow.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openSchema(caller, schema)
        // The looper is idled in case the route posts its start rather than starting at once.
        shadowOf(Looper.getMainLooper()).idle()
        return Robolectric.buildActivity(type, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun View.click(activity: Activity): String? {
        performClick()
        val next = shadowOf(activity).nextStartedActivity
        // Every tap checked here must open WebActivity. Anything else fails the test before the
        // url is read.
        assertEquals(WebActivity::class.java.name, next.component?.className)
        return next.getStringExtra("url")
    }

    @Test
    fun myBillsShowEachBillAndOpenItsDetail() {
        val activity = open("13800000001", "zad://billList", MyBillActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        await { list.childCount == 2 }
        val (fee, loan) = listOf(list.getChildAt(0), list.getChildAt(1))
        assertEquals(listOf("VIP权益费 (元)", "299.00", "申请时间 2024-01-15", "立即付费"), texts(fee))
        assertEquals(listOf("借款金额 (元)", "5000.00", "借款日期 2024-01-15", "立即还款"), texts(loan))
        // the fast-due mark on the loan that falls due soon
        assertEquals(View.GONE, fee.findViewById<View>(R.id.img_over).visibility)
        assertEquals(View.VISIBLE, loan.findViewById<View>(R.id.img_over).visibility)
        // The detail url is the configured base with the order number and sub-type appended, plus
        // isFastDue=true for a loan due soon.
        assertEquals(UrlConfig.getUrl("url_loan_detail") + "&payOrderNo=PO202401150001&subBizType=CL&isFastDue=true",
            loan.findViewById<View>(R.id.btn_repay).click(activity))
    }

    @Test
    fun noBillsShowTheEmptyText() {
        val activity = open("13800000003", "zad://billList", MyBillActivity::class.java)
        await { visibleTexts(activity).contains("暂无借款记录，快去申请借款吧~") }
    }

    @Test
    fun transactionRecordsShowEachTabAndPageOnRepayments() {
        val activity = open("13800000001", "zad://loanRecordsList", DealRecordActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // FragmentPagerAdapter tags its fragments with android:switcher, the pager id and the
        // position. The pager itself is used while the fragment is not yet there.
        fun page(): View = activity.supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.viewpager}:${pager.currentItem}")?.view ?: pager
        // Tabs use either rv_list or rv_more_list, so both ids are tried.
        fun list() = page().findViewById<RecyclerView>(R.id.rv_list) ?: page().findViewById(R.id.rv_more_list)

        // loans: the cash loans only
        await { list().adapter?.itemCount == 4 }
        assertTrue(texts(page()).containsAll(listOf("5000.00", "2024-01-15", "还款中", "已结清")))
        assertEquals(UrlConfig.getUrl("url_loan_detail") + "&payOrderNo=PO202401150001&subBizType=CL",
            list().getChildAt(0).click(activity))

        // repayments: 15 a page, the next when the last one shows
        pager.setCurrentItem(1, false)
        // The load-more adapter wraps the real one, and counting the wrapped adapter leaves out
        // the footer row.
        fun repayments() = (list().adapter as? LoadMoreRecycleView.LoadMoreAdapter)?.wrappedAdapter?.itemCount
        await { repayments() == 15 }
        assertTrue(texts(page()).containsAll(listOf("862.50", "2024-03-15", "还款中", "还款成功", "还款失败")))
        assertEquals(UrlConfig.getUrl("url_repay_detail") + "&repayInnerNo=RP0018&subBizType=CL", list().getChildAt(0).click(activity))
        // Scrolling to position 15, past the first 15 rows, shows the end of the list and makes it
        // ask for the next page. That page holds the last 3, for 18 in all.
        list().smoothScrollToPosition(15)
        // The smooth scroll only moves as the looper's clock advances, so 2 seconds are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { repayments() == 18 }

        // purchases, and the pending payments
        pager.setCurrentItem(2, false)
        await { texts(page()).contains("待付费") }
        assertTrue(texts(page()).containsAll(listOf("299.00", "已结清")))
        pager.setCurrentItem(3, false)
        // The fourth tab lists only the pending payments.
        await { texts(page()).containsAll(listOf("VIP权益费 (元)", "申请时间 2024-01-15", "立即付费")) }
    }
}
