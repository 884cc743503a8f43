/*
 * Fetches loan orders, qyf orders and repayment records, and publishes each result through its own
 * LiveData for the UI to observe. Each load builds one request with two callbacks: a success
 * parser that stores the data and clears networkError, and an error callback that sets
 * networkError to true. Borrow and cl orders both write borrowOrderData, so observers see
 * whichever response arrives last.
 */
package com.obvono.loan.view.order.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.za.network.http.ApiClient
import com.obvono.loan.view.order.OrderModule
import com.obvono.loan.view.order.request.LoanListRequest
import com.obvono.loan.view.order.request.RepayListRequest
import com.obvono.loan.view.order.request.RightLoanListRequest
import com.obvono.ui.widget.loading.BaseLoadingLayout

class OrderViewModel : ViewModel() {
    private var pageNumber = 1
    /**
     * Each LiveData is created on first access. These values are assigned with setValue, which
     * throws off the main thread, so the callbacks that write them must be delivered there.
     */
    val borrowOrderData by lazy { MutableLiveData<OrderModule>() }
    val repayRecordData by lazy { MutableLiveData<OrderModule>() }
    val qyfOrderData by lazy { MutableLiveData<OrderModule>() }
    /**
     * Shared by all three request kinds. It becomes false after any success and true after any
     * failure, so it reflects only the most recently finished request.
     */
    val networkError by lazy { MutableLiveData<Boolean>() }
    fun loadBorrowOrders(layout: BaseLoadingLayout?) {
        // Sends {queryType=2, sortType=1}; forClOrder is null, so it is omitted.
        fetchOrders(2, layout, 1, null)
    }

    fun loadQyfOrders(layout: BaseLoadingLayout?) {
        fetchQyfOrders(2, layout)
    }

    fun loadClOrders(layout: BaseLoadingLayout?) {
        // Sends {queryType=1, forClOrder=true}; sortType -1 is omitted. The result still lands in
        // borrowOrderData.
        fetchOrders(1, layout, -1, true)
    }

    /**
     * Issues exactly the same query as loadQyfOrders.
     */
    fun refreshQyfOrders(baseLoadingLayout: BaseLoadingLayout?) {
        fetchQyfOrders(2, baseLoadingLayout)
    }

    fun loadRepayRecords(currentPage: Int, pageSize: Int, layout: BaseLoadingLayout?) {
        RepayListRequest(
            object : ApiClient.DataParser<OrderModule>() { override fun onData(data: OrderModule?, headers: ApiClient.ResponseHeaders) {
                repayRecordData.value=data
                networkError.value=false
            }},
            object :
                ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    networkError.value=true
                }
            },
            currentPage,
            pageSize
        ).let {
            // With a layout, the load goes through bindLoadingLayout; without one, loadData starts
            // it directly.
            if(layout!=null){
                it.bindLoadingLayout(layout)
            }else{
                it.loadData()
            }
        }
    }

    /**
     * Passes the layout, even when null, straight to bindLoadingLayout, unlike loadRepayRecords.
     */
    private fun fetchOrders(queryType: Int, layout: BaseLoadingLayout?, sortType: Int, forClOrder: Boolean?) {
        LoanListRequest(
            object : ApiClient.DataParser<OrderModule>() { override fun onData(data: OrderModule?, headers: ApiClient.ResponseHeaders) {
                borrowOrderData.value=data
                networkError.value=false
            }},
            object :
                ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    networkError.value=true
                }
            },
            queryType
        )
            .setSortType(sortType)
            .setForClOrder(forClOrder)
            .bindLoadingLayout(layout)
    }

    private fun fetchQyfOrders(queryType: Int, layout: BaseLoadingLayout?) {
        RightLoanListRequest(
            object : ApiClient.DataParser<OrderModule>() { override fun onData(data: OrderModule?, headers: ApiClient.ResponseHeaders) {
                qyfOrderData.value=data
                networkError.value=false
            }},
            object : ApiClient.ResultCallback() {
                override fun onError(error: ApiClient.ApiError, headers: ApiClient.ResponseHeaders?) {
                    networkError.value=true
                }
            },
            queryType
        ).bindLoadingLayout(layout)
    }
}
