/*
 * Installs RecyclerView layout managers whose layout pass catches exceptions thrown in
 * onLayoutChildren instead of letting them propagate. It also attaches a scroll listener that asks
 * for more data when scrolling stops near the end of the list. Each set method replaces any layout
 * manager already on the view. The load-more check reads whichever layout manager is present when
 * scrolling goes idle, so it follows the set method that ran last.
 */
package com.obvono.ui.utils

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obvono.ui.listView.listener.OnLoadMoreListener

class RecyclerViewLayouts {

    companion object {

        fun setVerticalLayout(rv: RecyclerView) {
            // Any Exception from the layout pass is printed and swallowed rather than propagated
            // to the caller.
            rv.layoutManager = object : LinearLayoutManager(rv.context, LinearLayoutManager.VERTICAL, false) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }

        fun setHorizontalLayout(rv: RecyclerView) {
            rv.layoutManager = object : LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }

        fun setGridLayout(rv: RecyclerView, spanCount: Int) {
            // Unlike the linear variants, only IndexOutOfBoundsException is caught here, silently;
            // any other exception still propagates.
            rv.layoutManager = object : GridLayoutManager(rv.context, spanCount, LinearLayoutManager.VERTICAL, false) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                    }

                }
            }
        }

        fun setStaggeredGridLayout(rv: RecyclerView, spanCount: Int) {
            // Catches only IndexOutOfBoundsException and logs a fixed line under tag probe,
            // without the stack trace.
            rv.layoutManager = object : StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        Log.e("probe", "meet a IOOBE in RecyclerView")
                    }

                }
            }
        }

        /**
         * The listener is added, not set, so calling this twice on the same view makes each idle
         * stop trigger onLoadMore twice.
         */
        fun addLoadMoreListener(
                rv: RecyclerView,
                onLastItemVisibleListener: OnLoadMoreListener) {
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Checking only on the transition to idle limits this listener to at most one
                    // onLoadMore call per stop, not one per scrolled frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager
                        // GridLayoutManager extends LinearLayoutManager, so grids made by
                        // setGridLayout are also handled by this branch.
                        if (layoutManager is LinearLayoutManager) {
                            layoutManager.findLastVisibleItemPosition()
                            val visibleItemCount = recyclerView.childCount
                            val totalItemCount = layoutManager.itemCount
                            val firstVisibleItems = layoutManager.findFirstVisibleItemPosition()
                            // Fires when the items after the first visible one all fit on screen.
                            // With 50 items, 10 children and first visible position 40, 50 - 10 =
                            // 40 <= 40 triggers a load.
                            if (totalItemCount - visibleItemCount <= firstVisibleItems) {
                                onLastItemVisibleListener.onLoadMore()
                            }
                        } else if (layoutManager is StaggeredGridLayoutManager) {
                            // One slot per span, because a staggered grid reports the last visible
                            // position of each span separately.
                            val lastVisibleItemPositions = IntArray(layoutManager.spanCount)
                            layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions)
                            for (position in lastVisibleItemPositions) {
                                // Any span reaching the last three items triggers one load, and
                                // break then stops further calls; with 20 items, a span at
                                // position 17 fires. An adapter must be attached, or !! throws.
                                if (position >= recyclerView.adapter!!.itemCount - 3) {
                                    onLastItemVisibleListener.onLoadMore()
                                    break
                                }
                            }
                        } else if (layoutManager is GridLayoutManager) {
                            val pos = IntArray(layoutManager.spanCount)[0]
                            if (pos >= recyclerView.adapter!!.itemCount - 3) {
                                onLastItemVisibleListener.onLoadMore()
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
    }
}
