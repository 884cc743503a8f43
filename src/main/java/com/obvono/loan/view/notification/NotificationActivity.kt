/*
 * Shows a paged notification list with pull-to-refresh, backed by NotificationViewModel.
 * initContent connects the adapter to a shared messages list and hooks the refresh and load-more
 * gestures to the view model's commands. It also copies every list the view model publishes into
 * messages before redrawing. Tapping a row opens the detail screen and asks the view model to mark
 * that record read. Once that call completes, the view model republishes the list, so the row's
 * icon switches to the read state.
 */
package com.obvono.loan.view.notification

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.obvono.loan.R
import com.obvono.loan.view.notification.model.NotificationListResponse
import com.obvono.ui.BaseToolBarActivity
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.state.CommandState
import com.obvono.ui.paging.PagingViewModel
import com.obvono.ui.paging.bind
import kotlinx.android.synthetic.main.activity_notification.*
import kotlinx.android.synthetic.main.item_notification.view.*

class NotificationActivity : BaseToolBarActivity() {

    private var viewModel: NotificationViewModel? = null

    private var adapter: MessageAdapter? = null

    // Backing list handed to the adapter once; each data update clears and refills it in place so
    // the adapter keeps the same reference.
    private val messages = ArrayList<NotificationListResponse.MessageDto>()

    override fun getContentLayoutId(): Int {
        return R.layout.activity_notification
    }

    override fun getToolBarTitle(): String = "通知"

    override fun initContent() {
        adapter = MessageAdapter(this, messages)
        RecyclerViewLayouts.setVerticalLayout(notification_list)
        notification_list.adapter = adapter
        // pull to refresh
        notification_update.setOnRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            // Each pull subscribes a new observer to the returned command state and stops the
            // refresh spinner only once that state reports done.
            viewModel?.refresh()?.observe(this@NotificationActivity, Observer<CommandState?> {
                if (it?.done == true) {
                    notification_update?.finishRefresh(true)
                }
            })
        })
        notification_update.setEnableRefresh(true)
        // load the next page
        notification_update.setOnLoadMoreListener(com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            // Same pattern as refresh: the load-more spinner stops only when the returned command
            // reports done.
            viewModel?.loadMore()?.observe(this@NotificationActivity, Observer<CommandState?> {
                if (it?.done == true) {
                    notification_update?.finishLoadMore(true)
                }
            })
        })
        notification_update.setEnableAutoLoadMore(true)
        // The view model's init already calls refresh, so the first page can arrive through this
        // observer without any gesture; a null list just empties the screen.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java).apply {
            data?.observe(this@NotificationActivity, Observer<ArrayList<NotificationListResponse.MessageDto>?> { list ->
                messages.clear()
                if (list != null) {
                    messages.addAll(list)
                }
                adapter?.notifyDataSetChanged()
            })
        }
        viewModel?.hasMore?.observe(this, Observer<Boolean?> {
            // No-more-data is set only when hasMore is exactly false, so a null value leaves
            // load-more enabled.
            notification_update.setNoMoreData(it == false)
        })
        // Hands the paging view model and the refresh layout to the shared binding helper.
        bind(viewModel as PagingViewModel<*>, notification_update)
    }

    inner class MessageAdapter (
        activity: Activity, data: List<NotificationListResponse.MessageDto>?
    ) : BaseListAdapter<NotificationListResponse.MessageDto>(activity, data) {

        /**
         * Each message object serves as its own item key.
         */
        override fun getItemKey(dto: NotificationListResponse.MessageDto?) = dto

        /**
         * Every row uses the same item type, whatever the data.
         */
        override fun getAdapterItem(item: Any?): IAdapterItem<NotificationListResponse.MessageDto> {
            return MessageItem()
        }

    }

    inner class MessageItem : BaseAdapterItem<NotificationListResponse.MessageDto>() {

        override fun getLayoutId(): Int = R.layout.item_notification

        override fun initViews() {

        }

        override fun onBindData(item: NotificationListResponse.MessageDto?, position: Int) {
            itemView.apply {
                notification_label.text = item?.label ?: ""
                notification_title.text = item?.title ?: ""
                // A missing send time reaches the date formatter as an empty string.
                notification_data.text = DateUtils.convertToFormat(item?.sendTime ?: "", DateFormatType.YYYY_MM_DD_DOT)
                notification_desc.text = item?.content ?: ""
                // Read messages get the gray icon; unread messages and null items get the light
                // one.
                notification_icon.setImageResource(if (item?.hasRead() == true) R.drawable.ic_notice_gray else R.drawable.ic_notice_light)
                setOnClickListener {
                    // The detail screen opens even for a null item; it then finishes itself
                    // because no extra was stored.
                    NotificationDetailActivity.launch(context, item)
                    if (item != null) {
                        // The read flag changes on screen only after the server call completes and
                        // the view model republishes its data.
                        viewModel?.markRead(item.recordId)
                    }
                }
            }
        }

        override fun onItemReady() {
        }
    }
}
