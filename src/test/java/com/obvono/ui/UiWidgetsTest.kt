/*
 * Robolectric tests of the kit's widgets. Each test builds one view from an attribute set or with
 * no attributes, then checks what it shows after calls: LoadingLayout's state views and retry,
 * CheckCodeView's countdown, ZATitleBarView's height and buttons, ZAAgreementView's clickable
 * items and ZAItemIntroBar's texts. Views that need a window come from an activity started by
 * launch, and the rest from the themed application context. Countdowns are moved on with idle,
 * which advances the paused main looper's clock.
 */
package com.obvono.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.obvono.ui.toolbar.ZATitleBarView
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.widget.CheckCodeView
import com.obvono.ui.widget.ZAAgreementView
import com.obvono.ui.widget.ZAItemIntroBar
import com.obvono.ui.widget.loading.LoadingLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiWidgetsTest {
    /**
     * The theme goes on the application itself so that widgets built straight from it can resolve
     * AppCompat attributes without an activity.
     */
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }

    @Before
    fun init() = initUi()

    /**
     * Looks only at direct children and gives null when none has the tag, which lets the test tell
     * a removed state view from a hidden one.
     */
    private fun tagged(layout: LoadingLayout, tag: String): View? =
        (0 until layout.childCount).map { layout.getChildAt(it) }.firstOrNull { it.tag == tag }

    @Test
    fun loadingLayoutSwitchesStatesAndRetries() {
        // retryText sets the text of the no-network view's btn_retry, which is compared further
        // down.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.retryText, "再试一次").build()
        val layout = LoadingLayout(context, attrs)
        // Child 0 is taken as the loading view; the checks below assume that state changes keep it
        // there and only switch its visibility.
        val loading = layout.getChildAt(0)
        var retries = 0
        layout.setOnReLoadClickListener { retries++ }

        layout.showLoading()
        assertEquals(View.VISIBLE, loading.visibility)

        layout.showNoNetwork()
        // "error2" marks the no-network view and "error1" the empty view; the !! fails the test
        // when the view was not added.
        val noNetwork = tagged(layout, "error2")!!
        assertEquals(View.GONE, loading.visibility)
        assertEquals("再试一次", noNetwork.findViewById<TextView>(R.id.btn_retry).text)
        // A click anywhere on the no-network view counts as a retry, taking retries from 0 to 1.
        noNetwork.performClick()
        assertEquals(1, retries)

        layout.showEmpty("没有记录")
        // Showing the empty state removes the no-network view rather than hiding it.
        assertNull(tagged(layout, "error2"))
        assertEquals("没有记录", tagged(layout, "error1")!!.findViewById<TextView>(R.id.tv_tip_message).text)
        // Clicking the empty view leaves retries at 1, so only the no-network view triggers a
        // reload.
        tagged(layout, "error1")!!.performClick()
        assertEquals(1, retries)

        layout.showContent()
        assertNull(tagged(layout, "error1"))
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun checkCodeViewCountsDownAndReenables() {
        val view = CheckCodeView(context, null)
        var finished = 0
        view.setOnCheckCodeViewinterface(object : CheckCodeView.CountDownCallback {
            override fun onStart() {}
            override fun onFinish() { finished++ }
        })
        // idle() with no delay runs only what is due now, so the first tick shows 59s while the
        // view is disabled.
        view.startCountDown()
        idle()
        assertFalse(view.isEnabled)
        assertEquals("59s后重新获取", view.text.toString())
        // A second start while counting must not add a second countdown: the view shows 59s at the
        // start and 1s after 58 s, and after 59 s finished is 1, not 2.
        view.startCountDown()
        idle(58_000)
        assertEquals("1s后重新获取", view.text.toString())
        idle(1_000)
        assertTrue(view.isEnabled)
        assertEquals("重新获取", view.text.toString())
        assertEquals(1, finished)
    }

    @Test
    fun checkCodeViewsCountApartAndStartAgainAfterADetach() {
        // An activity gives the views a window, so removing one really detaches it.
        val activity = launch(UiScreensTest.NoneDataActivity::class.java)
        val root = FrameLayout(activity)
        val first = CheckCodeView(activity, null)
        val second = CheckCodeView(activity, null)
        root.addView(first)
        root.addView(second)
        activity.setContentView(root)
        first.startCountDown()
        second.startCountDown()
        idle()
        // Detaching the first view mid-countdown leaves the second counting on its own: one second
        // later it reads 58s.
        root.removeView(first)
        idle(1_000)
        assertEquals("58s后重新获取", second.text.toString())

        root.addView(first)
        // Once re-attached, the first view is enabled again, and a fresh start counts from 59s
        // rather than resuming.
        assertTrue(first.isEnabled)
        first.startCountDown()
        idle()
        assertEquals("59s后重新获取", first.text.toString())
    }

    @Test
    fun titleBarTakesItsHeightAndSecondButtonAndShowsANewTitle() {
        val activity = launch(UiScreensTest.NoneDataActivity::class.java)
        // a bar 48dp high whose only right button is the second
        val bar = ZATitleBarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.title_height, "48dp")
                .addAttribute(R.attr.title_show_right_btn_2, "true").addAttribute(R.attr.title_btn_right_text_2, "完成").build())
        // The bar's first child is the content row, whose height comes from title_height converted
        // with DisplayUtils.dpToPx.
        val content = bar.getChildAt(0) as ViewGroup
        assertEquals(DisplayUtils.dpToPx(48f), content.layoutParams.height)
        assertEquals("完成", (bar.rightBtn2 as TextView).text)

        // The empty title comes first so that the check covers a title set after an empty one.
        bar.setTitle("")
        bar.setTitle("账单")
        // first throws NoSuchElementException, failing the test, when no TextView in the row shows
        // the new title.
        val title = (0 until content.childCount).map { content.getChildAt(it) }.first { it is TextView && it.text == "账单" }
        assertEquals(View.VISIBLE, title.visibility)
    }

    @Test
    fun agreementLinksCallBack() {
        val view = ZAAgreementView(context, Robolectric.buildAttributeSet().build())
        val clicked = ArrayList<String>()
        val agreed = ArrayList<Boolean>()
        view.setListener { agreed.add(it) }
        // The null item adds nothing, so the text is the other two items joined; the first of them
        // has no link listener.
        view.setAgreementText(listOf(ZAAgreementView.AgreementItem("我已阅读并同意", null), null,
                ZAAgreementView.AgreementItem("《用户协议》", ZAAgreementView.OnLinkClickListener { clicked.add(it) })))
        val text = view.descText.text as Spanned
        assertEquals("我已阅读并同意《用户协议》", text.toString())
        // Every item, even the one without a listener, gets a ClickableSpan; sorting by start puts
        // the first item's span at 0 and the link's at 1.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        spans[1].onClick(view.descText)
        assertEquals(listOf("《用户协议》"), clicked)
        // The plain item's span toggles agreement: the listener gets true once and isAgree turns
        // true.
        spans[0].onClick(view.descText)
        assertEquals(listOf(true), agreed)
        assertTrue(view.isAgree)
    }

    @Test
    fun introBarShowsItsTexts() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.intro_title, "实名认证")
                .addAttribute(R.attr.intro_described, "已认证")
                .addAttribute(R.attr.intro_right_text, "张**")
                .build()
        val bar = ZAItemIntroBar(context, attrs)
        assertEquals("实名认证", bar.findViewById<TextView>(R.id.intro_title).text)
        assertEquals("已认证", bar.findViewById<TextView>(R.id.intro_described).text)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.intro_described).visibility)
        // The right text is read from the first child of right_view, cast to TextView.
        assertEquals("张**", (bar.findViewById<android.view.ViewGroup>(R.id.right_view).getChildAt(0) as TextView).text)

        // With no attributes the bar still builds, and setIntroTitle fills the same intro_title
        // view.
        val plain = ZAItemIntroBar(context, null)
        plain.setIntroTitle("手机号")
        assertEquals("手机号", plain.findViewById<TextView>(R.id.intro_title).text)
    }
}
