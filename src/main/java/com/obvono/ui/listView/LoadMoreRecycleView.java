/*
 * A RecyclerView that wraps whatever adapter it is given in an inner adapter adding one extra row:
 * a progress footer when load-more is enabled, or a single placeholder row when the wrapped
 * adapter is empty. A listener registered for the last visible item is wrapped in a throttle, so
 * it fires once until the flag isLoadingMore is cleared. Any data-change notification seen by
 * dataObserver clears it, and so does hideLoading. showLoading and hideLoading drive the footer's
 * state through the wrapper.
 */
package com.obvono.ui.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obvono.ui.listView.listener.OnLoadMoreListener;
import com.obvono.ui.utils.RecyclerViewLayouts;

public class LoadMoreRecycleView extends RecyclerView {
    Context context;

    public LoadMoreRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The context is cached so the inner adapter can create footer and placeholder views with
        // it.
        context = getContext();
        setLinearLayout();
    }


    public void setLinearLayout() {
        RecyclerViewLayouts.Companion.setVerticalLayout(this);
    }

    /**
     * 设置网格布局管理器
     */
    public void setGridLayout(int verticalSpace) {
        RecyclerViewLayouts.Companion.setGridLayout(this, verticalSpace);
    }

    /**
     * 设置瀑布流管理器
     */
    public void setStaggeredGridLayoutManager(int spanCount) {
        RecyclerViewLayouts.Companion.setStaggeredGridLayout(this, spanCount);
    }


    public void setOnLastItemVisibleListener(OnLoadMoreListener listener) {
        // Enabling load-more makes getItemCount report one extra footer row after the wrapped
        // items. The listener is wrapped, so repeated triggers before data arrives call it only
        // once.
        isLoadMoreEnabled = true;
        RecyclerViewLayouts.Companion.addLoadMoreListener(this, new ThrottledListener(listener));
    }


    /**
     * 包装器适配器
     *
     * @param adapter RecyclerView.Adapter
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {

        // A LoadMoreAdapter passed in is used as is, so it is not wrapped twice; any other adapter
        // gets a new wrapper. In both cases dataObserver is registered through the wrapper's
        // override, which also registers it on the wrapped adapter, so that adapter's
        // notifications reset isLoadingMore.
        if (adapter instanceof LoadMoreAdapter) {
            wrapperAdapter = (LoadMoreAdapter) adapter;
            wrapperAdapter.registerAdapterDataObserver(dataObserver);
            super.setAdapter(adapter);
        } else {
            wrapperAdapter = new LoadMoreAdapter(adapter);
            wrapperAdapter.registerAdapterDataObserver(dataObserver);
            super.setAdapter(wrapperAdapter);
        }
    }

    /**
     * isLoadingMore is the throttle flag set by ThrottledListener; isLoadMoreEnabled chooses
     * between the footer row and the empty-data placeholder row.
     */
    private boolean isLoadingMore = false;
    private boolean isLoadMoreEnabled = false;

    /**
     * Every kind of change notification, whatever its range, clears isLoadingMore so that the next
     * scroll to the end may request more data again.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            isLoadingMore = false;
        }
    };

    public void showLoading() {
        // isLoading only affects which view type the extra row gets when it is the only row; the
        // footer switches to its progress state if an adapter is set.
        isLoading = true;
        if (wrapperAdapter != null) {
            wrapperAdapter.setFootState(ProgressFootView.LoadState.LOADING);
        }
    }

    private boolean isLoading;

    public void hideLoading() {
        // Also clears isLoadingMore, so hiding the footer re-arms the load-more listener even when
        // no data change was notified.
        isLoadingMore = false;
        isLoading = false;
        if (wrapperAdapter != null) {
            wrapperAdapter.setFootState(ProgressFootView.LoadState.HIDE);
        }
    }

    private LoadMoreAdapter wrapperAdapter;

    /**
     * Delegates to the wrapped adapter for every position except the one extra row picked by
     * isFooterPosition, which is served here with view type FOOTER_MESSAGE or -403. footState
     * remembers the last requested state so that a footer created later starts in it; its initial
     * value NULL shows the footer with neither progress nor end view.
     */
    public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.Adapter wrappedAdapter;
        ProgressFootView footView;
        ProgressFootView.LoadState footState = ProgressFootView.LoadState.NULL;
        private IemNoneDataView noneDataView;
        private String noneDataText;
        private int noneDataIcon;

        public LoadMoreAdapter(RecyclerView.Adapter wrapped) {
            wrappedAdapter = wrapped;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The footer is kept in footView so later setFootState calls update the one on screen.
            // footState is applied at creation because it may have been set before any footer
            // existed, and the null check avoids switching on a null state in setState.
            if (viewType == ProgressFootView.FOOTER_MESSAGE) {
                footView = new ProgressFootView(context);
                if (footState != null) {
                    footView.setState(footState);
                }
                return new FootHolder(footView);
            } else if (viewType == -403) {
                // 无数据时的占位视图
                noneDataView = new IemNoneDataView(context);
                return new NoneDataHolder(noneDataView);
            } else {
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            try{
                // Registering on the wrapped adapter too lets its own notify calls reach the same
                // observer, including the RecyclerView's internal one. A failure there, such as
                // the observer already being registered, is printed rather than thrown, so setting
                // the adapter still completes.
                wrappedAdapter.registerAdapterDataObserver(observer);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Regular rows keep the wrapped adapter's own positions because the extra row always
            // comes last or is the only row.
            if (!isFooterPosition(position)) {
                wrappedAdapter.onBindViewHolder(holder, position);
            } else {
                //瀑布流时，Item占据整行
                if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    // For staggered grids the extra row gets full-span layout params, so it
                    // stretches across all columns instead of taking one cell.
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) getLayoutManager().generateDefaultLayoutParams();
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                }
                // Only NoneDataHolder does work in refresh, pushing the stored text and icon into
                // the placeholder view; FootHolder inherits the empty refresh.
                if (holder instanceof RefreshableHolder) {
                    ((RefreshableHolder) holder).refresh();
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Footer holders are not forwarded, since the wrapped adapter never created them.
            if (!(holder instanceof FootHolder))
                wrappedAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (!(holder instanceof FootHolder))
                wrappedAdapter.onViewAttachedToWindow(holder);
        }

        /**
         * Example with load-more enabled and 5 wrapped items: the count is 6 and position 5 is the
         * extra row. With load-more disabled, the extra row exists only when the wrapped adapter
         * is empty, as position 0 of a count of 1.
         */
        boolean isFooterPosition(int position) {
            if (isLoadMoreEnabled) {
                return position == wrappedAdapter.getItemCount();
            }
            return position == 0 && wrappedAdapter.getItemCount() == 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (!isFooterPosition(position)) {
                return wrappedAdapter.getItemViewType(position);
            } else {
                // When showLoading has set isLoading and the extra row is the only row,
                // placeholder view type -403 is used instead of the footer.
                if (isLoading && getItemCount() == 1)
                    return -403;
                return ProgressFootView.FOOTER_MESSAGE;
            }
        }

        @Override
        public int getItemCount() {
            // In the disabled case Math.max keeps at least one row: 0 wrapped items give 1 row,
            // the placeholder slot, while 3 give 3.
            if (isLoadMoreEnabled)
                return wrappedAdapter.getItemCount() + 1;
            else
                return Math.max(1, wrappedAdapter.getItemCount());
        }

        public void setFootState(ProgressFootView.LoadState footState) {
            this.footState = footState;
            if (footView != null)
                footView.setState(footState);
        }

        class RefreshableHolder extends RecyclerView.ViewHolder {

            public RefreshableHolder(View itemView) {
                super(itemView);
            }

            public void refresh() {

            }
        }

        class NoneDataHolder extends RefreshableHolder {

            public NoneDataHolder(View itemView) {
                super(itemView);
                // The placeholder is sized to the list's own measured width and height at
                // creation, so it fills the visible area.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
            }

            @Override
            public void refresh() {
                super.refresh();
                noneDataView.setData(noneDataText, noneDataIcon);
            }
        }

        class FootHolder extends RefreshableHolder {
            public FootHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public class ThrottledListener implements OnLoadMoreListener {
        OnLoadMoreListener delegate;

        public ThrottledListener(OnLoadMoreListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoadMore() {
            // The first call sets the flag and forwards; later calls are dropped until a
            // data-change notification or hideLoading clears it.
            if (!isLoadingMore) {
                isLoadingMore = true;
                delegate.onLoadMore();
            }
        }
    }
}
