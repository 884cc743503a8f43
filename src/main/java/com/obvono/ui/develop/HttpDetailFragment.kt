/*
 * Shows one HTTP log entry as swipeable tabs of selectable text. The entry must be set through
 * newInstance or setHttpLog before initViews runs. initViews then fills two parallel lists, tab
 * titles and page views, in the order info, optional biz, request and response. A ViewPager
 * adapter serves those prebuilt views, and a TabLayout takes its labels from the title list.
 */
package com.obvono.ui.develop

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obvono.ui.BaseFragment
import com.obvono.ui.R
import org.json.JSONObject

class HttpDetailFragment: BaseFragment() {
    private var httpLog: DevelopHttpLog.LogEntry? = null
    private val tabTitles: ArrayList<String> = ArrayList()
    private val views: ArrayList<View> = ArrayList()

    companion object {
        fun newInstance(httpLog: DevelopHttpLog.LogEntry) = HttpDetailFragment().apply { setHttpLog(httpLog) }
    }

    fun setHttpLog(httpLog: DevelopHttpLog.LogEntry) {
        this.httpLog = httpLog
    }

    override val layoutId: Int
        get() = R.layout.ui_fragment_http_detail

    override fun initViews() {
        tabTitles.add("info")
        // The headers go through JSONObject. A missing entry or missing headers falls back to
        // "{}", but a non-JSON header string would throw here.
        views.add(createScrollableText("url: ${this.httpLog?.url} \n" +
                "\nid: ${this.httpLog?.id} \n" +
                "\ntime: ${this.httpLog?.time} \n" +
                "\nheader: \n" +
                "${JSONObject(this.httpLog?.requestHeaders ?: "{}")} \n"
        ))
        val biz = this.httpLog?.biz
        // This is the only tab that can be absent. For example, biz "{\"a\":1}" gets a page
        // printed with 4-space indents, while plain-text or empty biz gets no tab.
        if (!biz.isNullOrEmpty() && biz.startsWith("{")) {
            // json
            tabTitles.add("biz")
            views.add(createScrollableText(JSONObject(biz).toString(4)))
        }
        val req = this.httpLog?.requestParams ?: ""
        // The request tab is always present. Missing params give an empty page, text starting with
        // "{" is parsed and indented by 4, and anything else is shown as is.
        tabTitles.add("httpReq")
        if (req.startsWith("{")) {
            // json
            views.add(createScrollableText(JSONObject(req).toString(4)))
        } else {
            // string
            views.add(createScrollableText(req))
        }
        val rsp = this.httpLog?.response ?: ""
        // The response follows the same rule as the request.
        tabTitles.add("httpRsp")
        if (rsp.startsWith("{")) {
            views.add(createScrollableText(JSONObject(rsp).toString(4)))
        } else {
            views.add(createScrollableText(rsp))
        }

        // The page count is tabTitles.size, so each title must be added together with its view to
        // keep the indexes aligned.
        requireView().findViewById<ViewPager>(R.id.ui_develop_container).adapter = DetailPagerAdapter()
        val tabLayout = requireView().findViewById<TabLayout>(R.id.ui_develop_tablayout)
        // setupWithViewPager rebuilds the tabs from the adapter, which does not override
        // getPageTitle. The labels are therefore written afterwards.
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.ui_develop_container))
        for (item in tabTitles) {
            // indexOf returns the first match, which is correct only while the titles stay
            // distinct, as they do here.
            tabLayout.getTabAt(tabTitles.indexOf(item))?.text = item
        }
    }

    /**
     * Wrapping the text in a full-size ScrollView lets long bodies scroll vertically.
     */
    private fun createScrollableText(text: String): View {
        val scrollView = ScrollView(activity)
        scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val layout = LinearLayout(activity)

        val textView = TextView(activity)
        textView.textSize = 13f
        textView.setTextColor(Color.BLACK)
        textView.text = text
        textView.setTextIsSelectable(true)

        scrollView.addView(layout)
        layout.addView(textView)
        return scrollView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class DetailPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so identity with the view
            // is the match.
            return view == any
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Page views are built once in initViews and reused. destroyItem only detaches
            // them, so they can be added again later.
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(views[position])
        }
    }
}
