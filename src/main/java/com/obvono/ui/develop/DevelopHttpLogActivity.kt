/*
 * Screen that lists captured HTTP entries newest first and filters them by a keyword matched
 * against id or url. Data arrives only through the log listener, which refills allLogs and
 * reapplies the filter into filteredLogs, the list the adapter and click handler index. Tapping a
 * row opens a detail fragment in an overlay container. Back closes that detail first, otherwise
 * switches to picture-in-picture on Android O and later, where the controls are hidden and rows
 * use half-size text.
 */
package com.obvono.ui.develop

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvono.ui.BaseActivity
import com.obvono.ui.R

class DevelopHttpLogActivity : BaseActivity() {

    /**
     * Only this list backs the adapter, so click positions and getView indices must refer to it.
     */
    private val filteredLogs = ArrayList<DevelopHttpLog.LogEntry>()
    private val allLogs = ArrayList<DevelopHttpLog.LogEntry>()
    private var adapter: LogAdapter? = null

    private val logListener = object : DevelopHttpLog.LogListener() {
        // Runs on the main thread for debounced updates, and on the caller's thread for clear and
        // addListener.
        override fun onLogsChanged(list: ArrayList<DevelopHttpLog.LogEntry>) {
            allLogs.clear()
            allLogs.addAll(list)
            // newest entries first
            allLogs.reverse()
            // Reapplies the current keyword so new data does not undo an active filter.
            filterLogs()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_activity_httplog
    }

    override fun initView() {
        adapter = LogAdapter()
        val listView = findViewById<ListView>(R.id.ui_httplog_content)
        listView.adapter = adapter
        findViewById<ListView>(R.id.ui_httplog_content).setOnItemClickListener { parent, view, position, id ->
            showDetail(filteredLogs[position])
        }
        // The keyword is applied only here and on new data, not as the user types.
        findViewById<Button>(R.id.ui_httplog_act).setOnClickListener {
            filterLogs()
        }
        findViewById<Button>(R.id.ui_httplog_delete_all).setOnClickListener {
            // The resulting notification empties both lists through the listener.
            DevelopHttpLog.instance.clear()
        }
        // Registration delivers the existing entries immediately, so the list is filled on open.
        DevelopHttpLog.instance.addListener(logListener)
    }


    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        val decorView = window.decorView;
        if (isInPictureInPictureMode) {
            // The detail overlay would not fit the small window, so it is removed before the
            // layout is hidden.
            closeDetail()
            findViewById<RelativeLayout>(R.id.ui_httplog_layout).visibility = View.GONE
            val uiOptions: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        } else {
            findViewById<RelativeLayout>(R.id.ui_httplog_layout).visibility = View.VISIBLE
            val uiOptions: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = uiOptions
        }
        // Rows already on screen keep their old text size until the adapter rebinds them.
        adapter?.compactMode = isInPictureInPictureMode
        adapter?.notifyDataSetChanged()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The singleton keeps every registered listener, and this one refers to the activity, so
        // it must be removed here.
        DevelopHttpLog.instance.removeListener(logListener)
    }

    override fun onBackPressed() {
        // A true result means an open detail was closed and this back press is consumed.
        if (closeDetail()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Width 200 over height 300 gives a 2:3 portrait window.
            val aspectRatio = Rational(200, 300) //传入的是分子和分母，不是x  y
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build())
        } else {
            // Below O the activity finishes normally and the message explains that floating mode
            // is unavailable.
            super.onBackPressed()
            showMessage("当前系统版本不支持网络日志悬浮")
        }

    }

    private fun closeDetail(): Boolean {
        val detail = supportFragmentManager.findFragmentById(R.id.ui_httplog_detail)
        if (detail != null) {
            // Only the fragment currently in the container is removed; no back stack entry exists
            // to pop.
            supportFragmentManager.beginTransaction().remove(detail).commit()
            findViewById<FrameLayout>(R.id.ui_httplog_detail).visibility = View.GONE
            return true
        }
        return false
    }

    private fun showDetail(entry: DevelopHttpLog.LogEntry) {
        findViewById<FrameLayout>(R.id.ui_httplog_detail).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .add(R.id.ui_httplog_detail, HttpDetailFragment.newInstance(entry))
            .commit()
    }

    private fun filterLogs() {
        val keyword: String = findViewById<EditText>(R.id.ui_httplog_keyword).text.toString()
        filteredLogs.clear()
        if (keyword.isEmpty()) {
            filteredLogs.addAll(allLogs)
        } else {
            allLogs.forEach {
                // Case-sensitive substring test; a null id or url yields -1 and counts as no
                // match, e.g. keyword "user" matches url "/api/user/info".
                if ((it.id?.indexOf(keyword) ?: -1) >= 0 || (it.url?.indexOf(keyword) ?: -1) >= 0) {
                    filteredLogs.add(it)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    inner class LogAdapter : BaseAdapter() {

        var compactMode = false

        override fun getItem(position: Int): Any? {
            // Returns null instead of indexing when nothing passes the filter.
            return if (filteredLogs.isEmpty()) null else filteredLogs[position]
        }

        override fun getItemId(position: Int): Long {
            return 0L
        }

        override fun getCount(): Int {
            return filteredLogs.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var retView = convertView
            if (null == retView) {
                retView = LayoutInflater.from(this@DevelopHttpLogActivity).inflate(R.layout.ui_adapter_httplog, null)
            }
            retView!!.findViewById<TextView>(R.id.ui_httplog_url).apply {
                this.text = filteredLogs[position].url
                // Compact mode halves each size, here 15 to 7.5 sp.
                this.textSize = if (compactMode) 15F / 2 else 15F
            }
            retView.findViewById<TextView>(R.id.ui_httplog_id).apply {
                this.text = filteredLogs[position].id
                this.textSize = if (compactMode) 14F / 2 else 14F
            }
            retView.findViewById<TextView>(R.id.ui_httplog_time).apply {
                this.text = filteredLogs[position].time
                this.textSize = if (compactMode) 11F / 2 else 11F
            }
            return retView
        }
    }
}
