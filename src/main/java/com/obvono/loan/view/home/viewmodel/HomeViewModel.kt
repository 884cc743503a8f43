/*
 * Holds the home screen's section list and fills it from five independent loaders. refresh can
 * first rebuild a seven-slot list of placeholders, then starts the notification, function-card,
 * floor, carousel and credit loads. Each success callback overwrites its own fixed slot and
 * republishes the list through dataListData. Floor results are also published on homeFloorData,
 * and credit results on creditData. Callbacks may finish in any order because each one writes a
 * distinct index.
 */
package com.obvono.loan.view.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.za.network.http.ApiClient
import com.obvono.loan.account.UserManager
import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.model.CreditInfo
import com.obvono.loan.model.NotificationListModel
import com.obvono.loan.view.home.model.EmptyPlaceHolderModel
import com.obvono.loan.view.home.model.FooterModel
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.loan.view.home.request.AdvertiseInfoRequest
import com.obvono.loan.view.home.request.BankMessageRequest
import com.obvono.loan.view.home.request.CreditInfoRequest
import com.obvono.loan.view.home.request.HomeFloorRequest
import com.obvono.loan.view.home.request.PageInfoRequest
import com.obvono.ui.widget.loading.BaseLoadingLayout

class HomeViewModel : ViewModel() {

    // Slot positions in the home data list
    private val notificationIndex = 0
    /**
     * Slot 1 starts as an empty CreditInfo. loadCredit publishes credit through creditData and
     * never writes this slot.
     */
    private val creditIndex = 1
    private val placeholderIndex = 2
    private val functionIndex = 3
    private val carouselIndex = 4
    private val homeFloorIndex = 5
    private val footerIndex = 6

    /**
     * The same instance is published on every update, so observers receive the mutated list
     * itself, not a snapshot. All writes go by slot index, and the size stays seven once the list
     * is reset.
     */
    private val dataList = arrayListOf<Any>()

    private val homeFloorLiveData = MutableLiveData<HomeCmsFloorModel>()
    /**
     * 首页楼层数据
     */
    val homeFloorData: MutableLiveData<HomeCmsFloorModel> get() = homeFloorLiveData

    private val creditLiveData = MutableLiveData<CreditInfo>()
    /**
     * 首页额度卡数据
     */
    val creditData: MutableLiveData<CreditInfo> get() = creditLiveData

    /**
     * These expose slot positions so callers can find a section in the list from dataListData.
     */
    fun getNotificationIndex() = notificationIndex
    fun getFunctionIndex() = functionIndex
    fun getCarouselIndex() = carouselIndex
    fun getHomeFloorIndex() = homeFloorIndex
    fun getFooterIndex() = footerIndex

    private val dataListLiveData = MutableLiveData<ArrayList<Any>>()
    /**
     * 首页数据源
     */
    val dataListData: MutableLiveData<ArrayList<Any>> get() = dataListLiveData

    /**
     * Only an initial load rebuilds the seven slots, so the first refresh must pass isInitialLoad
     * true. Index writes on an empty list throw IndexOutOfBoundsException.
     */
    fun refresh(isInitialLoad:Boolean, loadingLayout: BaseLoadingLayout) {
        // A later refresh keeps every slot's current content, so a section whose reload fails or
        // returns nothing still shows its earlier data.
        if (isInitialLoad) {
            resetDataList()
        }
        loadNotifications()
        loadFunctionCards()
        loadHomeFloors(isInitialLoad, loadingLayout)
        loadCarousel()
        loadCredit()
    }

    private fun resetDataList() {
        dataList.clear()
        // The order must match the index fields: slot 1 holds the CreditInfo, and every other slot
        // starts as a placeholder.
        dataList.add(EmptyPlaceHolderModel())
        dataList.add(CreditInfo())
        dataList.add(EmptyPlaceHolderModel())
        dataList.add(EmptyPlaceHolderModel())
        dataList.add(EmptyPlaceHolderModel())
        dataList.add(EmptyPlaceHolderModel())
        dataList.add(EmptyPlaceHolderModel())

        // Setting value directly requires the main thread, so refresh and the success callbacks
        // that also set it must run there.
        dataListLiveData.value = dataList
    }

    /**
     * 银行通知
     */
    private fun loadNotifications() {
        BankMessageRequest(object : ApiClient.DataParser<NotificationListModel>() {
            override fun onData(model: NotificationListModel?, header: ApiClient.ResponseHeaders) {
                model?.let {
                    val listSize = model.messageDtos?.size ?: 0
                    // An empty or missing message list leaves the slot untouched. For example, a
                    // null messageDtos gives a size of 0, and nothing is written.
                    if (listSize > 0) {
                        dataList[notificationIndex] = model
                        dataListLiveData.value = dataList
                    }
                }
            }
        }, NotificationErrorListener()).loadData()
    }

    /**
     * 功能卡
     */
    fun loadFunctionCards() {
        PageInfoRequest(object : ApiClient.DataParser<CMSTableModel>() {
            override fun onData(model: CMSTableModel?, header: ApiClient.ResponseHeaders) {
                model?.let {
                    // Both this reply and the carousel reply are CMSTableModel, so the type tag is
                    // what tells the two sections apart.
                    it.type = CMSTableModel.TYPE_FUNCTION
                    dataList[functionIndex] = it
                    dataListLiveData.value = dataList
                }
            }
        }, FunctionErrorListener()).loadData()
    }

    fun loadHomeFloors(isInitialLoad:Boolean, loadingLayout: BaseLoadingLayout) {
        val request = HomeFloorRequest(object : ApiClient.DataParser<HomeCmsFloorModel>() {
            override fun onData(model: HomeCmsFloorModel?, header: ApiClient.ResponseHeaders) {
                model?.let {
                    dataList[homeFloorIndex] = it
                    dataListLiveData.value = dataList
                    // Floor data goes to both the list slot and homeFloorData, so observers of
                    // either one see it.
                    homeFloorLiveData.value = it
                }
            }
        }, HomeFloorErrorListener())
        // On an initial load, the request is handed to the loading layout and loadData is not
        // called here.
        if (isInitialLoad)
            request.bindLoadingLayout(loadingLayout)
        else
            request.loadData()
    }

    /**
     * 轮播图
     */
    fun loadCarousel() {
        AdvertiseInfoRequest(object : ApiClient.DataParser<CMSTableModel>() {
            override fun onData(model: CMSTableModel?, header: ApiClient.ResponseHeaders) {
                model?.let {
                    // The carousel is tagged for the same reason the function card is tagged,
                    // before it lands in slot 4.
                    it.type = CMSTableModel.TYPE_CAROUSEL
                    dataList[carouselIndex] = it
                    dataListLiveData.value = dataList
                }
            }
        }, CarouselErrorListener()).loadData()
    }

    /**
     * 额度卡
     */
    fun loadCredit() {
        // A logged-out user gets the footer at once and no credit request is made, so creditData
        // keeps its last value.
        if (!UserManager.getInstance().isLoggedIn) {
            dataList[footerIndex] = FooterModel()
            dataListLiveData.value = dataList
            return
        }
        CreditInfoRequest(object : ApiClient.DataParser<CreditInfo>() {
            override fun onData(model: CreditInfo?, header: ApiClient.ResponseHeaders) {
                model?.let {
                    creditLiveData.value = it
                    // Diversion users get no footer from here. Slot 6 keeps what it held: a
                    // placeholder after a reset, or an earlier footer on a later refresh.
                    if (!it.isDiversionUser) {
                        dataList[footerIndex] = FooterModel()
                        dataListLiveData.value = dataList
                    }
                }
            }
        }, CreditErrorListener()).loadData()
    }

    /**
     * Each error listener has an empty onError, so a failed request changes neither the list nor
     * any LiveData.
     */
    class NotificationErrorListener : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }

    class FunctionErrorListener : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }
    class HomeFloorErrorListener : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }
    class CarouselErrorListener : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }
    class CreditErrorListener : ApiClient.ResultCallback() {
        override fun onError(error: ApiClient.ApiError, header: ApiClient.ResponseHeaders?) {
        }
    }
}
