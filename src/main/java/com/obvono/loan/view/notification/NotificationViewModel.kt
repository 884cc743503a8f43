package com.obvono.loan.view.notification

import androidx.lifecycle.p
import com.za.network.http.Callbacks
import com.za.network.http.HttpClient.ApiError
import com.za.network.http.HttpClient.DataParser
import com.za.network.http.HttpClient.ResponseHeaders
import com.za.network.http.HttpClient.ResultCallback
import com.obvono.loan.network.ApiClient
import com.obvono.loan.network.addParamAppKey
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam
import com.obvono.loan.view.notification.model.NotificationListResponse
import com.obvono.ui.viewmodel.page.PageViewModel
import com.obvono.ui.viewmodel.page.PageViewModel.PageState

class NotificationViewModel : PageViewModel<NotificationListResponse.MessageDto>() {

    /**
     * The first page is requested as soon as the ViewModel is created, before any screen observes
     * it.
     */
    init {
        refresh()
    }

    /**
     * Pages hold 10 items; the page number is passed on as the base class supplies it.
     */
    override fun loadPage(page: Int, liveData: p<PageState<NotificationListResponse.MessageDto>>) {
        ApiClient.newRequest()
            .setId("userAPI.queryUserMessage")
            .addParamAppKey("userAPI.queryUserMessage.app")
            .setParam(mapOf(
                "currentPage" to page,
                "pageSize" to 10,
                "msgShowType" to "1"
            ))
            .setDataParser(MessageListSuccessCallback(liveData))
            .setResultCallback(MessageListFailureCallback(liveData))
            .execute()
    }

    /**
     * The local entry changes only inside the listener, not when the request is sent.
     */
    fun markRead(recordId: Int) {
        ApiClient.newRequest()
            .setId("userAPI.updateMessageState")
            .addParamAppKey("userAPI.updateMessageState.app")
            .setParam(mapOf(
                "recordId" to recordId,
                "msgShowType" to "1"
            ))
            .setListener(object : Callbacks.Listener(){
                override fun run() {
                    val list = data.value
                    if (list != null) {
                        // The same list instance is passed on even when no entry matches recordId.
                        list.firstOrNull { it.recordId == recordId }?.setRead()
                        data.b(list)
                    }
                }
            })
            .execute()
    }

    class MessageListSuccessCallback (private val liveData: p<PageState<NotificationListResponse.MessageDto>>) :
        DataParser<NotificationListResponse>() {
        override fun onData(response: NotificationListResponse?, header: ResponseHeaders) {
            // A missing list becomes empty and a missing total becomes 0, so the page state never
            // holds null.
            val list = response?.messageDtos ?: ArrayList()
            liveData.b(
                PageState(response?.totalSize ?: 0, list)
            )
        }
    }

    class MessageListFailureCallback (private val liveData: p<PageState<NotificationListResponse.MessageDto>>) :
        ResultCallback() {
        /**
         * A null error message becomes an empty string.
         */
        override fun onError(error: ApiError, headers: ResponseHeaders?) {
            liveData.b(
                PageState(
                    errorCode = error.code,
                    errorMessage = error.message ?: ""
                )
            )
        }
    }
}
