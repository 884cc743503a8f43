/*
 * Loads pages of notifications and marks single messages read, building on PagingViewModel. The
 * base class calls loadPage with a page number and a LiveData to fill. The success callback posts
 * that page's messages with the total count, and the failure callback posts an error-only
 * PageState. markRead sends the state change; when the call completes, it flips the matching
 * message in the current list and republishes that list so the screen redraws.
 */
package com.obvono.loan.view.notification

import androidx.lifecycle.MutableLiveData
import com.za.network.http.Callbacks
import com.za.network.http.ApiClient.ApiError
import com.za.network.http.ApiClient.DataParser
import com.za.network.http.ApiClient.ResponseHeaders
import com.za.network.http.ApiClient.ResultCallback
import com.obvono.loan.network.NetworkClient
import com.obvono.loan.network.addParamAppKey
import com.obvono.loan.network.setId
import com.obvono.loan.network.setParam
import com.obvono.loan.view.notification.model.NotificationListResponse
import com.obvono.ui.paging.PagingViewModel
import com.obvono.ui.paging.PagingViewModel.PageState

class NotificationViewModel : PagingViewModel<NotificationListResponse.MessageDto>() {

    init {
        // Loading starts as soon as the view model is built, before any observer attaches.
        refresh()
    }

    /**
     * Pages hold ten messages; the callbacks write the result into the given liveData, not into
     * data directly.
     */
    override fun loadPage(page: Int, liveData: MutableLiveData<PageState<NotificationListResponse.MessageDto>>) {
        NetworkClient.getInstance()
            .setId("userAPI.queryUserMessage")
            .addParamAppKey("userAPI.queryUserMessage.app")
            .setParam(mapOf(
                "currentPage" to page,
                "pageSize" to 10,
                "msgShowType" to "1"
            ))
            .setSuccessCallback(MessageListSuccessCallback(liveData))
            .setErrorCallback(MessageListFailureCallback(liveData))
            .postJson()
    }

    fun markRead(recordId: Int) {
        NetworkClient.getInstance()
            .setId("userAPI.updateMessageState")
            .addParamAppKey("userAPI.updateMessageState.app")
            .setParam(mapOf(
                "recordId" to recordId,
                "msgShowType" to "1"
            ))
            .setCompleteListener(object : Callbacks.Listener {
                override fun run() {
                    // Works on the list already held; if nothing has loaded yet, nothing changes.
                    val list = data.value
                    if (list != null) {
                        // Only the first message with this recordId is marked; setting the same
                        // list instance again still notifies observers.
                        list.firstOrNull { it.recordId == recordId }?.setRead()
                        data.setValue(list)
                    }
                }
            })
            .postJson()
    }

    class MessageListSuccessCallback (private val liveData: MutableLiveData<PageState<NotificationListResponse.MessageDto>>) :
        DataParser<NotificationListResponse>() {
        override fun onData(response: NotificationListResponse?, header: ResponseHeaders) {
            // A missing response or message list becomes an empty page with a total of 0.
            val list = response?.messageDtos ?: ArrayList()
            liveData.setValue(
                PageState(response?.totalSize ?: 0, list)
            )
        }
    }

    class MessageListFailureCallback (private val liveData: MutableLiveData<PageState<NotificationListResponse.MessageDto>>) :
        ResultCallback() {
        override fun onError(error: ApiError, headers: ResponseHeaders?) {
            // The error state carries only the code and message, with an empty message when the
            // error has none.
            liveData.setValue(
                PageState(
                    errorCode = error.code,
                    errorMessage = error.message ?: ""
                )
            )
        }
    }
}
