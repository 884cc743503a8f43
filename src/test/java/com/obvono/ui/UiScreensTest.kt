/*
 * Exercises the shared UI base classes through small activities declared here: BaseActivity's
 * layout, loading dialog and toast, BaseListAdapter with two item types, and the paging binder
 * that joins a PagingViewModel to a SmartRefreshLayout inside a LoadingLayout. Pages replays a
 * fixed queue of page states, one per loadPage call, and records each page number asked for, so
 * the tests check both what the model holds and which pages were requested. Each step that posts
 * work is followed by idle before asserting.
 */
package com.obvono.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import com.obvono.ui.paging.PagingViewModel
import com.obvono.ui.paging.ScrollHelper
import com.obvono.ui.paging.bind
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.loading.LoadingLayout
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogFragment
import com.obvono.ui.widget.loading.loadingdialog.LoadingDialogHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UiScreensTest {

    /**
     * Smallest BaseActivity: a layout id, and initView sets a title.
     */
    class NoneDataActivity : BaseActivity() {
        override fun getLayoutId() = R.layout.ui_widget_item_none_data_layout
        override fun initView() {
            findViewById<TextView>(R.id.tv_title).text = "没有数据"
        }
    }

    @Before
    fun init() = initUi()

    @Test
    fun activityShowsLayoutLoadingDialogAndToast() {
        val activity = launch(NoneDataActivity::class.java)
        assertEquals("没有数据", activity.findViewById<TextView>(R.id.tv_title).text)

        activity.showLoading("提交中")
        idle()
        // The loading dialog is a DialogFragment under a fixed tag, so it is found by that tag;
        // its message is the text given to showLoading.
        val dialog = activity.supportFragmentManager.findFragmentByTag("loadingDialogFragment") as LoadingDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals("提交中", dialog.requireView().findViewById<TextView>(R.id.progress_dialog_msg).text)
        activity.hideLoading()
        idle()
        // hideLoading removes the fragment, not only its dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("loadingDialogFragment"))

        // a dialog shown twice by one request's helper closes with its dismiss
        val helper = LoadingDialogHelper(activity)
        // Two shows on one helper leave one dialog that a single dismiss removes.
        helper.show()
        idle()
        helper.show()
        idle()
        helper.dismiss()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("loadingDialogFragment"))

        activity.showMessage("已保存")
        // The toast may appear later, so the test polls every 20 ms for up to 30 seconds.
        val deadline = System.currentTimeMillis() + 30_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // This toast's view is itself the TextView.
        assertEquals("已保存", (ShadowToast.getLatestToast().view as TextView).text)
    }

    /**
     * Writes label and data into one TextView; layout and text id are passed in so one class
     * serves both item types.
     */
    class LabelItem(private val layout: Int, private val textId: Int, private val label: String) : BaseAdapterItem<Any>() {
        override fun getLayoutId() = layout
        override fun initViews() {}
        override fun onBindData(data: Any, position: Int) {
            findView<TextView>(textId).text = "$label $data"
        }
        override fun onItemReady() {}
    }

    @Test
    fun listAdapterBindsTwoItemTypes() {
        val activity = launch(NoneDataActivity::class.java)
        val adapter = object : BaseListAdapter<Any>(activity, listOf<Any>("a", 7, "b")) {
            // Items are keyed by class, so strings and numbers get separate view types;
            // getAdapterItem then receives that key, a Class, not the item.
            override fun getItemKey(data: Any): Any = data.javaClass
            // String::class.java selects the text item; any other key gets the number item.
            override fun getAdapterItem(item: Any?): IAdapterItem<Any> = if (item == String::class.java) LabelItem(R.layout.ui_adapter_httplog, R.id.ui_httplog_url, "text")
                    else LabelItem(R.layout.ui_widget_footer_loading, R.id.tv_end, "number")
        }
        val list = RecyclerView(activity)
        RecyclerViewLayouts.setVerticalLayout(list)
        list.adapter = adapter
        activity.setContentView(list, FrameLayout.LayoutParams(-1, -1))
        // Measured and laid out at 480×800 so all three rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals("text a", list.getChildAt(0).findViewById<TextView>(R.id.ui_httplog_url).text)
        assertEquals("number 7", list.getChildAt(1).findViewById<TextView>(R.id.tv_end).text)
        assertEquals("text b", list.getChildAt(2).findViewById<TextView>(R.id.ui_httplog_url).text)

        // a holder is made for the type it is asked for, whatever position was looked at last
        val numberType = adapter.getItemViewType(1)
        // Looks at position 2's type in between; the holder made next must still be the number
        // item.
        adapter.getItemViewType(2)
        val holder = adapter.onCreateViewHolder(list, numberType)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("number 7", holder.itemView.findViewById<TextView>(R.id.tv_end).text)
    }

    /**
     * Nests a RecyclerView in a SmartRefreshLayout in a LoadingLayout, which setContentView puts
     * in place of the layout id's content.
     */
    class PageActivity : BaseActivity() {
        lateinit var refresh: SmartRefreshLayout
        lateinit var loading: LoadingLayout
        override fun getLayoutId() = R.layout.ui_widget_null_adapter_item_layout
        override fun initView() {
            // LoadingLayout needs an AttributeSet, so an empty one is built.
            loading = LoadingLayout(this, Robolectric.buildAttributeSet().build())
            refresh = SmartRefreshLayout(this)
            refresh.addView(RecyclerView(this))
            loading.addView(refresh)
            setContentView(loading)
        }
    }

    /**
     * Hands out queued states in order, one per load; removeAt(0) throws once the queue is empty,
     * so each test queues exactly the loads it triggers.
     */
    class Pages(private val pages: MutableList<PagingViewModel.PageState<String>>) : PagingViewModel<String>() {
        val asked = ArrayList<Int>()
        override fun loadPage(pageNum: Int, pageInfo: MutableLiveData<PageState<String>>) {
            asked.add(pageNum)
            // setValue is allowed because the load runs on the main thread here.
            pageInfo.value = pages.removeAt(0)
        }
    }

    @Test
    fun pagingBinderLoadsAppendsAndEnds() {
        val activity = launch(PageActivity::class.java)
        // A child LoadingLayout already holds at index 0, before the refresh layout is added.
        val spinner = activity.loading.getChildAt(0)
        val pages = Pages(mutableListOf(PagingViewModel.PageState(3, listOf("a", "b")), PagingViewModel.PageState(errorCode = "500"),
                PagingViewModel.PageState(3, listOf("c")), PagingViewModel.PageState(0, emptyList(), ignoreOldData = true)))
        activity.bind(pages, activity.refresh)

        // The first refresh asks for page 1, shows a and b, and hides the spinner.
        pages.refresh()
        idle()
        assertEquals(listOf("a", "b"), pages.data.value)
        assertTrue(pages.hasMore.value!!)
        assertEquals(View.GONE, spinner.visibility)

        // a failed page is asked for again
        pages.loadMore()
        pages.loadMore()
        idle()
        // Page 2 is asked for twice, once returning the error and once returning c, which is
        // appended to page 1's data.
        assertEquals(listOf(1, 2, 2), pages.asked)
        assertEquals(listOf("a", "b", "c"), pages.data.value)
        assertFalse(pages.hasMore.value!!)

        pages.refresh()
        idle()
        // The empty page with ignoreOldData replaces the data and marks the model empty.
        assertTrue(pages.empty.value!!)
        // The empty view is found by its tag among the LoadingLayout's children.
        val empty = (0 until activity.loading.childCount).map { activity.loading.getChildAt(it) }.first { it.tag == "error1" }
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun pagingBinderPutsTheListBackAfterAnEmptyPage() {
        val activity = launch(PageActivity::class.java)
        // Found before binding so its parent can be checked later.
        val list = ScrollHelper.findScrollableChild(activity.refresh)!!
        val emptyView = LoadingLayout(activity, Robolectric.buildAttributeSet().build())
        val pages = Pages(mutableListOf(PagingViewModel.PageState(0, emptyList()), PagingViewModel.PageState(1, listOf("a"))))
        // The given empty layout takes the list's place inside the refresh layout when a page is
        // empty.
        activity.bind(pages, activity.refresh, emptyLayout = emptyView)

        pages.refresh()
        idle()
        assertSame(activity.refresh, emptyView.parent)
        pages.refresh()
        idle()
        assertEquals(listOf("a"), pages.data.value)
        // A page with data puts the same RecyclerView back in the refresh layout and detaches the
        // empty view.
        assertSame(activity.refresh, list.parent)
        assertNull(emptyView.parent)
    }
}
