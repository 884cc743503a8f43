/*
 * Activity base that uses a fixed layout with a tool bar and inflates the subclass content into
 * its custom_content container during initView. The title and left button text are set only when
 * they are non-empty. A left tap goes back through popBackOrFinish and other taps go to
 * onButtonClick. initContent runs last, so the content views already exist when it is called.
 */
package com.obvono.ui

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obvono.ui.toolbar.ZATitleBarView
import com.obvono.ui.toolbar.ZAToolBar

abstract class BaseToolBarActivity : BaseActivity() {
    private var toolBar: ZAToolBar? = null

    protected fun getToolBar(): ZAToolBar? {
        return toolBar;
    }

    override fun initView() {
        var contentView = findViewById<ViewGroup>(R.id.custom_content)
        View.inflate(this, getContentLayoutId(), contentView)
        // This first lookup fills the cache, so the later casts reuse the same view.
        toolBar = findCachedView(R.id.toolBar) as ZAToolBar?
        var title = getToolBarTitle();
        if (!TextUtils.isEmpty(title)) {
            (findCachedView(R.id.toolBar) as ZAToolBar).titleBarView.setTitle(title)
        }
        var leftButtonText: String = getLeftButtonText();
        if (!TextUtils.isEmpty(leftButtonText)) {
            (findCachedView(R.id.toolBar) as ZAToolBar).titleBarView.setLeftBtnText(leftButtonText)
        }
        (findCachedView(R.id.toolBar) as ZAToolBar).setListener(object : ZATitleBarView.OnTitleClickListener {
            override fun interceptLeftClick(): Boolean {
                popBackOrFinish()
                return true
            }

            override fun onPositionClick(position: ZATitleBarView.Position) {
                onButtonClick(position)
            }
        })
        initContent()
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_activity_base_toolbar
    }

    protected abstract fun getContentLayoutId(): Int

    protected abstract fun initContent()

    protected abstract fun getToolBarTitle(): String

    /**
     * The empty default means setLeftBtnText is skipped.
     */
    open fun getLeftButtonText(): String {
        return ""
    }

    /**
     * A tap on a right button of the title bar.
     */
    open fun onButtonClick(position: ZATitleBarView.Position?) {
    }

    private var viewCache: HashMap<Int, View?>? = null;
    /**
     * Keeps its own map, separate from the one in BaseActivity; a null entry is looked up again on
     * the next call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
