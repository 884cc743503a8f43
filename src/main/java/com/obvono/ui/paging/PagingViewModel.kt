/*
 * Tracks a page-by-page list load whose pages come from a subclass's loadPage, and exposes the
 * outcome as LiveData flags. refresh and loadMore start only when state is 0. They clear empty and
 * error, set state to 10 or 11, and ask for the current page. The PageState that loadPage posts is
 * merged into items, every flag is recomputed, and the returned CommandState completes.
 */
package com.obvono.ui.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.obvono.ui.state.CommandState

abstract class PagingViewModel<T> : ViewModel() {
    val error: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = false
    }
    val hasMore: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = false
    }
    val empty: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = false
    }

    val finished: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = false
    }

    val state: MutableLiveData<Int> = MutableLiveData<Int>().apply {
        value = 0
    }

    /**
     * After a non-empty page, this holds the same list as items.
     */
    val data = MutableLiveData<ArrayList<T>>()

    private var page = 1

    private var items: ArrayList<T>

    init {
        items = ArrayList<T>()
    }

    fun refresh(): LiveData<CommandState> {
        // While busy, the caller gets an already-done result with empty code and message, and no
        // load starts.
        if (state.value == null || state.value != 0) {
            val result: MutableLiveData<CommandState> = MutableLiveData<CommandState>()
            result.value = CommandState()
            return result
        }
        // updateStates runs before items is cleared, so refreshing a shown list sets state 10, not
        // 11.
        page = 1
        updateStates()
        items = ArrayList<T>()
        return createResultLiveData()
    }

    fun loadMore(): LiveData<CommandState> {
        if (state.value == null || state.value != 0) {
            val result: MutableLiveData<CommandState> = MutableLiveData<CommandState>()
            result.value = CommandState()
            return result
        }
        page++
        updateStates()
        return createResultLiveData()
    }

    private fun updateStates() {
        if (empty.value != false) {
            empty.value = false
        }
        if (error.value != false) {
            error.value = false
        }
        // 10 while loading with items already shown, 11 while loading with none; 0 when idle
        state.value = if (items.size > 0) 10 else 11
    }

    private fun createResultLiveData(): LiveData<CommandState> {
        val result = MutableLiveData<CommandState>()
        val pageInfo = MutableLiveData<PageState<T>>()
        // Every value loadPage sets on pageInfo is applied; done is always true and errorCode
        // passes through.
        pageInfo.observeForever(object : Observer<PageState<T>?> {
            override fun onChanged(it: PageState<T>?) {
                if (it != null) {
                    applyPage(it)
                    result.value = CommandState(it.errorCode, it.errorMessage, true)
                }
            }
        })
        loadPage(page, pageInfo)
        return result
    }

    @Synchronized
    private fun applyPage(pageInfo: PageState<T>) {
        // Idle is set first, so finished depends only on empty and error.
        state.value = 0
        // A failed loadMore gives its page back, so the next loadMore asks for it again.
        if (pageInfo.errorCode != null && page > 1) {
            page--
        }
        if (pageInfo.data != null && pageInfo.data.size > 0) {
            items.addAll(pageInfo.data)
            data.value = items
        } else {
            // After a refresh reset items, an empty answer copies the still-published old list
            // into items.
            if (pageInfo.ignoreOldData) {
                data.value = ArrayList()
            }
            if (data.value != null && data.value !== items) {
                items.addAll(data.value!!)
            }
        }
        val size: Int = if (data.value != null) data.value!!.size else 0
        // Compares the published size, e.g. 20 shown with total 25 gives hasMore true.
        hasMore.value = size < pageInfo.total
        // An empty-string errorCode makes neither empty nor error true.
        val emptyData = size == 0 && pageInfo.errorCode == null
        // Set only on change, since LiveData notifies on every set.
        if (empty.value != emptyData) {
            empty.value = emptyData
        }
        val errorPage = size == 0 && pageInfo.errorCode?.isNotEmpty() == true
        if (error.value != errorPage) {
            error.value = errorPage
        }
        finished.value = empty.value == true || error.value == true || state.value == null || state.value != 0
    }

    protected abstract fun loadPage(pageNum: Int, pageInfo: MutableLiveData<PageState<T>>)

    data class PageState<T>(
            val total: Int = 0,

            val data: List<T>? = null,

            val errorCode: String? = null,

            val errorMessage: String? = null,

            val ignoreOldData: Boolean = false
    )

    companion object
}
