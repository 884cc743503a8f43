/*
 * Shows a CMS sub-field as a horizontal strip of image tiles. Each bind attaches a new
 * SlideListAdapter over subFieldList, which makes a SlideItemHolder per entry. Each tile sizes
 * itself from the screen width, loads fieldImgUrl and, on tap, logs a click event before opening
 * fieldLinkUrl.
 */
package com.obvono.loan.view.home.banner

import android.app.Activity
import android.os.Build
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvono.loan.R
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.listView.adapter.BaseListAdapter
import com.obvono.ui.listView.adapter.IAdapterItem
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.utils.RecyclerViewLayouts
import com.obvono.ui.widget.ZAImageView

class SlideFloorHolder : BaseAdapterItem<HomeCmsFloorModel.SubField>() {

    override fun getLayoutId(): Int {
        return R.layout.home_cms_floor_2010_item_layout
    }

    override fun onItemReady() {
        val list = itemView.findViewById<RecyclerView>(R.id.slideRvList)
        RecyclerViewLayouts.setHorizontalLayout(list)
    }

    override fun onBindData(data: HomeCmsFloorModel.SubField?, position: Int) {
        val slideList: RecyclerView = itemView.findViewById(R.id.slideRvList)
        slideList.adapter = SlideListAdapter(context as Activity, data?.subFieldList)
    }

    override fun initViews() {
    }

    open class SlideItemHolder : BaseAdapterItem<HomeCmsFloorModel.SubFieldList>() {

        override fun getLayoutId(): Int {
            return R.layout.slide_image_item_layout
        }

        override fun onItemReady() {
        }

        override fun onBindData(data: HomeCmsFloorModel.SubFieldList?, position: Int) {
            // Two tiles span the screen: 37dp is taken off the width and the rest halved, e.g. a
            // 1080px screen at 3x density gives (1080 - 111) / 2 = 484px.
            val itemWidth =
                (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(37F)) / 2  //单项宽度
            // Integer math with multiply first keeps a 169:85 ratio, e.g. 484 * 85 / 169 = 243px.
            val imageHeight = itemWidth * 85 / 169   //高度
            val layoutParams =
                LinearLayout.LayoutParams(itemWidth, imageHeight)
            val rootLayoutParams =
                itemView.findViewById<LinearLayout>(R.id.ll_root)
                    .layoutParams as RecyclerView.LayoutParams
            // Root width matches the image width; the 7dp end margin is set only on API 17 and
            // above.
            rootLayoutParams.width = itemWidth
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rootLayoutParams.marginEnd = DisplayUtils.dpToPx(7F)
            }
            itemView.findViewById<ZAImageView>(R.id.iv_slide_image).layoutParams = layoutParams

            itemView.findViewById<ZAImageView>(R.id.iv_slide_image).setOnClickListener {
                // The event carries an empty first argument plus the entry's content, module, id
                // and link.
                AnalyticsTracker.trackElementClick(
                    "",
                    data?.elementContent,
                    data?.elementModule,
                    data?.elementId,
                    data?.fieldLinkUrl
                )
                Navigator.openWebPage(context, data?.fieldLinkUrl)
            }

            val url = data?.fieldImgUrl
            ImageLoader.loadImage(url, itemView.findViewById<ZAImageView>(R.id.iv_slide_image))
        }

        override fun initViews() {
        }
    }

    open class SlideListAdapter : BaseListAdapter<Any> {
        constructor(context: Activity, items: List<Any>?) : super(context, items)

        override fun getAdapterItem(item: Any?): IAdapterItem<Any> {
            return (SlideItemHolder() as? IAdapterItem<Any>)!!
        }

        override fun getItemKey(item: Any?): Any {
            // Items are their own keys, so null entries throw.
            return item!!
        }
    }
}
