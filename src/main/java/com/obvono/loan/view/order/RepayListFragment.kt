/*
 * Shows repayment records as a paged list of 15 per page. The first page loads with
 * repay_loadingLayout, later pages load when the last row becomes visible, and pull-to-refresh
 * starts again from page 1. One observer on repayRecordData appends every page to the shared bills
 * list. It sets noMoreData once a page comes back short or empty, which stops further load-more
 * requests until a refresh.
 */
package com.obvono.loan.view.order

import androidx.lifecycle.ViewModelProviders
import com.obvono.loan.R
import com.obvono.loan.view.order.viewmodel.OrderViewModel
import com.obvono.ui.BaseFragment
import com.obvono.ui.listView.listener.OnLoadMoreListener
import com.obvono.ui.utils.RecyclerViewLayouts
import kotlinx.android.synthetic.main.common_more_recycleview.*

class RepayListFragment : BaseFragment(), OnLoadMoreListener {

    lateinit var viewModel: OrderViewModel
    lateinit var repayAdapter: RepayAdapter
    var noMoreData = false
    // The same ArrayList instance is handed to the adapter; it grows across pages and is only
    // emptied on refresh.
    val bills = ArrayList<OrderModule.RepayBill>()
    var page = 1
    val pageSize = 15

    override fun initViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        RecyclerViewLayouts.setVerticalLayout(rv_more_list)

        repayAdapter = RepayAdapter(activity!!, bills)
        rv_more_list.adapter = repayAdapter

        viewModel.repayRecordData.observe(this, androidx.lifecycle.Observer { listModule ->
            (refreshLayout).finishRefresh()
            val size =  listModule?.orderList?.size ?: 0
            if (size > 0) {
                val newList = listModule!!.orderList
                // A page shorter than pageSize is taken as the last one: 15 rows keeps paging
                // open, 7 rows ends it.
                if (newList!!.size < pageSize) {
                    noMoreData = true
                    rv_more_list.hideLoading()
                }
                bills.addAll(listModule.orderList!!)
                repayAdapter.setItems(bills as List<Any>)
                repayAdapter.notifyDataSetChanged()
            } else {
                rv_more_list.hideLoading()
                noMoreData = true
            }

            // The empty state depends on the accumulated list, so an empty later page does not
            // hide rows already shown.
            if (bills.size == 0) {
                repay_loadingLayout?.showEmpty("暂无借款记录，快去申请借款吧~")
            }
        })

        rv_more_list.setOnLastItemVisibleListener(this)

        refreshLayout.setOnRefreshListener {
           // Resetting before the request means the reply is appended to an empty list as page 1.
           page = 1
           noMoreData = false
           bills.clear()
           viewModel.loadRepayRecords(page, pageSize, null)
        }

        viewModel.loadRepayRecords(page, pageSize, repay_loadingLayout)
    }

    override fun onLoadMore() {
        if (!noMoreData) {
            // Pre-increment, so the first load-more after the initial load requests page 2.
            viewModel.loadRepayRecords(++page, pageSize, null)
            rv_more_list.showLoading()
        }
    }

    override val layoutId: Int
        get() = R.layout.common_more_recycleview

    override fun onDestroyView() {
        super.onDestroyView()
    }

    enum class RepayType {
        HKJL
    }
}
