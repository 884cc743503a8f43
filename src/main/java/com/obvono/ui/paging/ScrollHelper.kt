/*
 * Finds, compares and rewinds the content child of a SmartRefreshLayout, so the list can be taken
 * out and put back later.
 */
package com.obvono.ui.paging

import android.view.View
import android.widget.AbsListView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.obvono.ui.utils.ZaxdLog

object ScrollHelper {
    /**
     * Returns the first child accepted by SmartUtil.isContentView, or null for a null or childless
     * layout.
     */
    fun findScrollableChild(layout: SmartRefreshLayout?): View? {
        val childCount = layout?.childCount ?: 0
        if (childCount == 0) return null
        for (i in 0 until childCount) {
            val child = layout?.getChildAt(i)
            if (SmartUtil.isContentView(child)) {
                return child
            }
        }
        return null
    }

    fun isScrollableChildOf(layout: SmartRefreshLayout?, view: View?): Boolean {
        if (layout == null) {
            return false;
        }
        if (view == null) {
            return false;
        }

        // False while an error, empty or loading view stands in as the content.
        return findScrollableChild(layout) == view
    }

    fun resetScrollY(view: View) {
        try {
            // Uses y, the layout top plus translation: e.g. a y of 120 scrolls the view by 120; 0
            // or less does nothing.
            val y = view.y.toInt()
            ZaxdLog.debug("resetScrollViewY y:$y")
            if (y <= 0) return
            if (view is AbsListView) {
                SmartUtil.scrollListBy(view, y)
            } else {
                view.scrollBy(0, y)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
