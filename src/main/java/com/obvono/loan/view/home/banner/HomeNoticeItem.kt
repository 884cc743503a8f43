/*
 * Shows home page notices in an auto-scrolling marquee. initViews looks up the AutoScrollView
 * once. Each bind passes the model's converted strings to it and attaches a listener that only
 * logs position changes.
 */
package com.obvono.loan.view.home.banner

import com.obvono.loan.R
import com.obvono.loan.model.NotificationListModel
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.ZaxdLog
import com.zhonglian.diandian.widget.marquee.AutoScrollView

class HomeNoticeItem : BaseAdapterItem<NotificationListModel>() {
    private var marquee: AutoScrollView? = null

    override fun initViews() {
        marquee = findView(R.id.marquee) as AutoScrollView?
    }

    override fun getLayoutId(): Int {
        return R.layout.home_notice_item_layout
    }

    override fun onItemReady() {
    }

    override fun onBindData(model: NotificationListModel?, position: Int) {
        // A null model, or a null string list below, leaves the marquee showing whatever it was
        // given before.
        if (model == null) {
            return
        }
        val convertStrs: List<String>? = model.convertStrs()
        if (convertStrs != null) {
            marquee?.setData(convertStrs)
            marquee?.setMItemListener(HomeNoticeItemListener())
        }
    }

    /**
     * It is a nested class, not an inner one, so it holds no reference to the item. It only writes
     * the new position to the debug log.
     */
    internal class HomeNoticeItemListener : AutoScrollView.OnItemListener {
        override fun onItemChanged(position: Int) {
            ZaxdLog.debug("======HomeNoticeItem=====$position")
        }
    }
}
