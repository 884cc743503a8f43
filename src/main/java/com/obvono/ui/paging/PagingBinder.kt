/*
 * Binds a PagingViewModel's LiveData flags to a SmartRefreshLayout, swapping its content between
 * the list and loading, empty or error views. Each view is the explicit argument or, when absent,
 * the layout's parent if that parent is a BaseLoadingLayout. Explicit views are set as the refresh
 * content, with the list saved to be put back later. The parent fallback is only told what to
 * show.
 */
package com.obvono.ui.paging

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvono.ui.BaseActivity
import com.obvono.ui.widget.loading.BaseLoadingLayout
import com.obvono.ui.widget.loading.LoadingLayout
import com.obvono.ui.widget.loading.ReLoadClickListener

/**
 * The activity is the lifecycle owner, so these observers are removed when it is destroyed.
 */
fun BaseActivity.bind(viewModel: PagingViewModel<*>, layout: SmartRefreshLayout?, loadingLayout: BaseLoadingLayout? = null, emptyLayout: LoadingLayout? = null, errorLayout: BaseLoadingLayout? = null) {
    bindOwner(this, viewModel, layout, loadingLayout, emptyLayout, errorLayout)
}


private fun bindOwner(lifecycleOwner: LifecycleOwner?, viewModel: PagingViewModel<*>?, layout: SmartRefreshLayout?, loadingLayout: BaseLoadingLayout?, emptyLayout: LoadingLayout?, errorLayout: BaseLoadingLayout?) {
    // Without an owner or a refresh layout, nothing is observed.
    if (lifecycleOwner == null || layout == null) {
        return;
    }

    // Null unless the refresh layout sits directly inside a BaseLoadingLayout.
    val refreshLoadingLayout = layout.parent as? BaseLoadingLayout

    val loading = loadingLayout ?: refreshLoadingLayout

    val empty = emptyLayout ?: refreshLoadingLayout

    val error = errorLayout ?: refreshLoadingLayout

    if (error != null) {
        viewModel?.error?.observe(lifecycleOwner, object : Observer<Boolean?> {
            // Kept per observer, because once setRefreshContent has taken the list out, only this
            // reference can restore it.
            private var scrollView: View? = null

            override fun onChanged(it: Boolean?) {
                if (it == true) {
                    if (errorLayout != null) {
                        // Zero rebound and immediate, unsuccessful finishes end any running pull
                        // or load-more before the content is replaced.
                        layout.setReboundDuration(0)
                        scrollView = ScrollHelper.findScrollableChild(layout)
                        layout.finishRefresh(0, false, false)
                        layout.finishLoadMore(0, false, false)
                        // A reload listener already on the error view is kept; the one installed
                        // here calls refresh.
                        if (error.reLoadClickListener == null) {
                            error.setOnReLoadClickListener(object : ReLoadClickListener {
                                override fun onReLoadClick() {
                                    viewModel?.refresh()
                                }
                            })
                        }
                        layout.setRefreshContent(error)
                    } else {
                        // Fallback: the parent shows its no-network state, and its reload listener
                        // is replaced each time the error fires.
                        refreshLoadingLayout?.let { parentLayout ->
                            parentLayout.setOnReLoadClickListener(object : ReLoadClickListener {
                                override fun onReLoadClick() {
                                    viewModel?.refresh()
                                }
                            })

                            parentLayout.showNoNetwork()
                        }
                    }
                } else {
                    if (errorLayout != null) {
                        layout.setReboundDuration(300)
                        // The list is restored only when it was saved and is not already the
                        // content, so repeated false values do nothing.
                        if (scrollView != null && !ScrollHelper.isScrollableChildOf(layout, scrollView)) {
                            layout.setRefreshContent(scrollView!!)
                            layout.finishRefresh(0, false, false)
                            layout.finishLoadMore(0, false, false)
                            ScrollHelper.resetScrollY(scrollView!!)
                        }
                    } else {
                        refreshLoadingLayout?.let { parentLayout ->
                            parentLayout.showContent()
                        }
                    }
                }
            }
        })
    }
    if (empty != null) {
        // The list the emptyLayout replaced, handed back once the list is no longer empty.
        var scrollView: View? = null
        // empty starts false, so the first delivery only restores the 300 rebound and shows the
        // parent's content.
        viewModel?.empty?.observe(lifecycleOwner, Observer {
            if (it == true) {
                // Without an explicit view, empty is the parent, and reshowEmpty runs only if that
                // parent is a LoadingLayout.
                if (emptyLayout != null) {
                    layout.setReboundDuration(0)
                    scrollView = ScrollHelper.findScrollableChild(layout)
                    layout.finishRefresh(0, false, false)
                    layout.finishLoadMore(0, false, false)
                    layout.setRefreshContent(empty)
                } else {
                    (empty as? LoadingLayout)?.reshowEmpty()
                }
            } else {
                layout.setReboundDuration(300)
                if (scrollView != null && !ScrollHelper.isScrollableChildOf(layout, scrollView)) {
                    layout.setRefreshContent(scrollView!!)
                }
                refreshLoadingLayout?.showContent()
            }
        })
    }
    if (loading != null) {
        viewModel?.state?.observe(lifecycleOwner, object : Observer<Int?> {
            private var scrollView: View? = null

            override fun onChanged(it: Int?) {
                // 11 means loading with no items yet; 10 leaves the list visible with no change
                // here.
                if (it == 11) {
                    if (loadingLayout != null) {
                        scrollView = ScrollHelper.findScrollableChild(layout)
                        layout.finishRefresh(0, false, false)
                        layout.finishLoadMore(0, false, false)
                        layout.setRefreshContent(loading)
                    } else {
                        loading.showLoading()
                    }
                } else if (it == 0) {
                    if (loadingLayout != null) {
                        if (scrollView != null && !ScrollHelper.isScrollableChildOf(layout, scrollView)) {
                            layout.finishRefresh(0, false, false)
                            layout.finishLoadMore(0, false, false)
                            layout.setRefreshContent(scrollView!!)
                        }
                    } else {
                        loading.showContent()
                    }
                }
            }
        })
    }
    if (viewModel != null) {
        // finished is true after an empty or failed result, which disables both pull-to-refresh
        // and load-more until it is false again.
        viewModel.finished.observe(lifecycleOwner, Observer {
            layout.setEnableLoadMore(it == false)
            layout.setEnableRefresh(it == false)
        })
    }
}
