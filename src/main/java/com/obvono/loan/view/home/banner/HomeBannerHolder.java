/*
 * Binds a CMS table model, one list row, to an image carousel. Each bind collects the entries'
 * picture URLs, hands them to the banner with a page factory, and sets the banner to advance every
 * 4000 ms. Each page is sized from the screen width and opens its entry's link in a web page when
 * tapped. Any exception during binding is printed, and the banner is left as it was.
 */
package com.obvono.loan.view.home.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvono.loan.R;
import com.obvono.loan.router.Navigator;
import com.obvono.loan.model.CMSTableModel;
import com.obvono.ui.image.ImageLoader;
import com.obvono.ui.imageSlide.ImageCarouselBanner;
import com.obvono.ui.listView.adapter.BaseAdapterItem;
import com.obvono.ui.utils.DisplayUtils;
import com.obvono.ui.widget.ZAImageView;

import java.util.ArrayList;

public class HomeBannerHolder extends BaseAdapterItem<CMSTableModel> {

    /**
     * Looked up once in initViews and reused for every bind of this holder.
     */
    private ImageCarouselBanner banner;


    @Override
    public int getLayoutId() {
        return R.layout.home_carousel_banner_layout;
    }

    @Override
    protected void initViews() {
        banner = findView(R.id.banner);

    }

    @Override
    protected void onBindData(final CMSTableModel model, int position) {
        // Every page built in this bind spans the screen width less 10 dp.
        final int itemWidth = DisplayUtils.Companion.getScreenWidth() - DisplayUtils.Companion.dpToPx(10.0F);
        ArrayList<String> images = new ArrayList<>();
        try {
            for (CMSTableModel.CmsTabItem item : model.getList()) {
                images.add(item.getAdvertisePictureFirstUrl());
            }
            // The images list only tells the banner the URLs and their count. bindView is
            // empty, so each page is fully built in createView from its position.
            banner.setAdapter(new ImageCarouselBanner.ItemViewFactory<String>() {
                @Override
                public View createView(Context context, final int pos) {
                    View view = LayoutInflater.from(HomeBannerHolder.this.context).inflate(R.layout.home_scroll_banner_item, null);
                    ZAImageView imageView = view.findViewById(R.id.iv_image);
                    // Height is a fixed fraction of the width, so a page 1000 px wide is 260 px
                    // tall after the int cast.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.26086956f)));
                    ImageLoader.loadImage(model.getList().get(pos).getAdvertisePictureFirstUrl(), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The entry is read by position when the tap happens, so the link
                            // comes from the model's list as it is at that moment.
                            Navigator.INSTANCE.openWebPage(HomeBannerHolder.this.context, model.getList().get(pos).getAdvertiseLink());
                        }
                    });
                    return view;
                }

                @Override
                public void bindView(Context context, View view, int i, String image) {

                }
            }, images).setInterval(4000L);
        } catch (Exception e) {
            // A null model list throws in the loop above and ends here, so the banner keeps its
            // previous adapter.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemReady() {

    }

}
