/*
 * Checks the message list that NotificationActivity shows against a TestGateway. It covers paging,
 * the read and unread icons, opening a detail screen, and the empty view. A local await runs the
 * main looper between checks, because the refresh layout's load and refresh only finish as its
 * animations advance. Rows are read after a forced measure and layout at a fixed size.
 */
package com.obvono.loan.view.notification

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R
import com.obvono.loan.TestGateway
import com.obvono.loan.TestGateway.Companion.texts
import com.obvono.loan.TestGateway.Companion.visibleTexts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    /**
     * start() returns the gateway, so it is started at construction, once per test instance.
     */
    private val gateway = TestGateway().start()

    @After
    fun stop() = gateway.stop()

    /** Like TestGateway.await, but lets the clock run for the refresh layout's animations. */
    private fun await(condition: () -> Boolean) {
        // The timeout is wall-clock time. Each pass also advances the looper 50 ms and sleeps 10
        // ms for background work.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** What the Home bell starts once the user is logged in. */
    private fun openList(): Activity = Robolectric.buildActivity(NotificationActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), NotificationActivity::class.java)).setup().get()

    private fun row(list: RecyclerView, position: Int): View {
        // A measure and layout at 480×4000 px makes the RecyclerView bind its children. With no
        // scroll, child index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.getChildAt(position)
    }

    private fun icon(row: View) =
        shadowOf(row.findViewById<ImageView>(R.id.notification_icon).drawable).createdFromResId

    @Test
    fun pagesOpensOneAndKeepsItRead() {
        gateway.login("13800000001")
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.notification_list)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.notification_update)
        await { list.adapter?.itemCount == 10 }
        // autoLoadMore returns true only when the load-more really starts.
        assertTrue(refresh.autoLoadMore())
        await { list.adapter?.itemCount == 12 }
        val first = row(list, 0)
        assertEquals(listOf("还款提醒", "本期账单即将到期", "2024.03.12", "您的借款本期应还862.50元，将于2024-03-15到期，请按时还款。"),
            texts(first))
        // The first message is still unread, so it shows the light icon.
        assertEquals(R.drawable.ic_notice_light, icon(first))
        first.performClick()
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(visibleTexts(detail).containsAll(listOf("本期账单即将到期", "2024.03.12", "您的借款本期应还862.50元，将于2024-03-15到期，请按时还款。")))
        // Opening the detail marks the message read, and the list row turns gray once that is
        // back.
        await { icon(row(list, 0)) == R.drawable.ic_notice_gray }
        // the server keeps it read: a pull to refresh brings it back read
        await { refresh.state == RefreshState.None }
        assertTrue(refresh.autoRefresh())
        await { list.adapter?.itemCount == 10 }
        // After the refresh only the first page of 10 is left, with row 0 still read and row 2
        // still unread.
        assertEquals(R.drawable.ic_notice_gray, icon(row(list, 0)))
        assertEquals(R.drawable.ic_notice_light, icon(row(list, 2)))
    }

    @Test
    fun emptyListShowsTheEmptyView() {
        gateway.login("13800000003")
        val activity = openList()
        // 13800000003 has no messages, so the empty text is shown.
        await { visibleTexts(activity).contains("暂无数据") }
    }
}
