/*
 * Shows one of four order lists, chosen by the integer "type" argument compared against OrderType
 * ordinals. setupByType picks the adapter and which OrderViewModel LiveData to observe, and
 * showLoading picks the matching loader call. initViews runs setup before the first load, because
 * the lateinit adapters are only assigned there and the observers use them. Each observer ends the
 * pull-to-refresh, then either swaps in the new orderList and redraws, or shows the empty state.
 * Pull-to-refresh repeats the load with no loading layout.
 */
package com.obvono.loan.view.order

import androidx.lifecycle.ViewModelProviders
import com.obvono.loan.R
import com.obvono.loan.view.order.viewmodel.OrderViewModel
import com.obvono.ui.BaseFragment
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.loading.LoadingLayout
import kotlinx.android.synthetic.main.common_recyleview.*

class OrderListFragment : BaseFragment() {
    lateinit var viewModel: OrderViewModel
    lateinit var billAdapter: RepayListAdapter
    lateinit var dealAdapter: OrderAdapter
    // Starts as an empty list so each adapter gets a non-null list at construction; observers
    // later replace it with the received orderList reference.
    var bills: List<OrderModule.RepayBill>? = ArrayList()

    override fun initViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        RecyclerViewLayouts.setVerticalLayout(rv_list)

        setupByType()

        refreshLayout.setOnRefreshListener {
            showLoading(false)
        }

        showLoading(true)
    }

    fun setupByType() {
        // arguments!! throws if the fragment has no arguments; a value matching no ordinal assigns
        // no adapter and registers no observer.
        val type = arguments!!.getInt("type")
        when (type) {
            OrderType.CZHK.ordinal -> {
                setupRepayList()
            }
            OrderType.DFDD.ordinal -> {
                setupDfddList()
            }
            OrderType.JKJL.ordinal -> {
                setupJkjlList()
            }
            OrderType.GMJL.ordinal -> {
                setupGmjlList()
            }
        }
    }

    private fun setupRepayList() {
        billAdapter = RepayListAdapter(activity!!, bills, true)
        rv_list.adapter = billAdapter

        viewModel.borrowOrderData.observe(this, androidx.lifecycle.Observer { listModule ->
            (refreshLayout).finishRefresh()

            // A null module or null orderList counts as size 0 and goes to the empty state.
            val size = listModule?.orderList?.size ?: 0
            if (size > 0) {
                bills = listModule?.orderList
                billAdapter.setItems(bills)
                billAdapter.notifyDataSetChanged()
            } else {
                loadingLayout.showEmpty("暂无借款记录，快去申请借款吧~")
            }
        })
    }

    private fun setupDfddList() {
        billAdapter = RepayListAdapter(activity!!, bills, false)
        rv_list.adapter = billAdapter

        viewModel.qyfOrderData.observe(this, androidx.lifecycle.Observer { listModule ->
            (refreshLayout).finishRefresh()

            val size = listModule?.orderList?.size ?: 0
            if (size > 0) {
                bills = listModule?.orderList
                billAdapter.setItems(bills)
                billAdapter.notifyDataSetChanged()
            } else {
                loadingLayout.showEmpty("暂无记录")
            }
        })
    }

    private fun setupJkjlList() {
        val type = OrderType.JKJL
        dealAdapter = OrderAdapter(activity!!, bills, type)
        rv_list.adapter = dealAdapter

        // Uses the same borrowOrderData as the CZHK branch, but renders rows through OrderAdapter
        // tagged JKJL rather than RepayListAdapter.
        viewModel.borrowOrderData.observe(this, androidx.lifecycle.Observer { listModule ->
            (refreshLayout).finishRefresh()

            val size = listModule?.orderList?.size ?: 0
            if (size > 0) {
                bills = listModule?.orderList
                dealAdapter.setItems(bills)
                dealAdapter.notifyDataSetChanged()
            } else {
                loadingLayout.showEmpty("暂无借款记录，快去申请借款吧~")
            }
        })
    }

    private fun setupGmjlList() {
        val type = OrderType.GMJL
        dealAdapter = OrderAdapter(activity!!, bills, type)
        rv_list.adapter = dealAdapter

        // Shares qyfOrderData with the DFDD branch; only the adapter and its GMJL tag differ.
        viewModel.qyfOrderData.observe(this, androidx.lifecycle.Observer { listModule ->
            (refreshLayout).finishRefresh()

            val size = listModule?.orderList?.size ?: 0
            if (size > 0) {
                bills = listModule?.orderList
                dealAdapter.setItems(bills)
                dealAdapter.notifyDataSetChanged()
            } else {
                loadingLayout.showEmpty("暂无记录")
            }
        })
    }

    // true passes loadingLayout so the view model can drive it; false passes null, as
    // pull-to-refresh does. Example: type 3 matches GMJL and calls refreshQyfOrders.
    fun showLoading(setLoadingLayout: Boolean) {
        val type = arguments!!.getInt("type")
        var layout: LoadingLayout? = null
        if (setLoadingLayout) {
            layout = loadingLayout
        }
        when (type) {
            OrderType.CZHK.ordinal -> {
                viewModel.loadBorrowOrders(layout)
            }
            OrderType.DFDD.ordinal -> {
                viewModel.loadQyfOrders(layout)
            }
            OrderType.JKJL.ordinal -> {
                viewModel.loadClOrders(layout)
            }
            OrderType.GMJL.ordinal -> {
                viewModel.refreshQyfOrders(layout)
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.common_recyleview

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Declaration order is significant because "type" is matched by ordinal: CZHK=0, DFDD=1,
    // JKJL=2, GMJL=3. Reordering the constants changes which list a given argument opens.
    enum class OrderType {
        CZHK, DFDD, JKJL, GMJL
    }
}
