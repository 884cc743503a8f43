/*
 * Supplies looping pages to a ViewPager. With two or more items it reports two extra pages: a copy
 * of the last item before the first and a copy of the first after the last. toRealPosition maps
 * each page index back to an item index. Views come from the banner's ItemViewFactory, are created
 * once per page index and cached, then are rebound and re-added each time the page is
 * instantiated.
 */
package com.obvono.ui.imageSlide;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannerPagerAdapter<T> extends PagerAdapter {

    private List<T> items;
    private Context context;
    private ImageCarouselBanner.ItemViewFactory<T> viewFactory;
    /**
     * Keyed by page index, not item index, so the two edge copies get views of their own.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private ImageCarouselBanner.ItemClickListener<T> clickListener;


    public BannerPagerAdapter(Context context, ImageCarouselBanner.ItemViewFactory<T> viewFactory, List<T> items) {
        super();
        this.context = context;
        this.viewFactory = viewFactory;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        if (items.size() == 1) {
            return 1;
        }
        // one extra page at each end for looping
        return items.size() + 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final int realPosition = toRealPosition(position);
        View itemView = viewCache.get(position);
        if (itemView == null) {
            itemView = viewFactory.createView(context, realPosition);
            viewCache.put(position, itemView);
        }
        // A cached view may still be attached from an earlier instantiation. addView throws on a
        // view that already has a parent, so it is detached first.
        ViewParent parent = itemView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(itemView);
        }

        final T item = items.get(realPosition);
        viewFactory.bindView(context, itemView, realPosition, item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still applies. It
                // receives the item index, not the page index.
                if (clickListener != null) {
                    clickListener.onItemClick(realPosition, item);
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    /**
     * With three items the count is 5: page 0 maps to item 2, pages 1 to 3 map to items 0 to 2,
     * and page 4 maps to item 0. With one item the count is 1 and page 0 maps to item 0.
     */
    private int toRealPosition(int position) {
        if (position == 0) {
            // leading page shows the last item
            return items.size() - 1;
        }

        if (position == getCount() - 1) {
            return 0;
        }

        return position - 1;
    }

    public void setOnItemClickListener(ImageCarouselBanner.ItemClickListener listener) {
        this.clickListener = listener;
    }
}
