/*
 * List row that shows up to three images side by side from a floor model's sub-fields. initViews
 * looks up the three image views by id once. onBindData sizes each view from the screen width,
 * loads its picture and sets a click that records an analytics event and opens the entry's link. A
 * model with no sub-fields hides the whole row.
 */
package com.obvono.loan.view.home.banner

import android.view.View
import android.widget.LinearLayout
import com.obvono.loan.R
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.Navigator
import com.obvono.loan.view.home.model.HomeCmsFloorModel
import com.obvono.ui.image.ImageLoader
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.DisplayUtils
import com.obvono.ui.widget.ZAImageView

class Floor2008Holder : BaseAdapterItem<HomeCmsFloorModel.SubField>() {

    /**
     * Ids in the order the images are filled; the length must match imageViews, which initViews
     * fills by index.
     */
    private val imageIds = intArrayOf(R.id.iv_floor_2008_1, R.id.iv_floor_2008_2, R.id.iv_floor_2008_3)

    private var imageViews: Array<ZAImageView?> = arrayOfNulls(3)

    override fun getLayoutId(): Int {
        return R.layout.home_cms_floor_2008_item_layout
    }

    override fun onItemReady() {
    }

    override fun onBindData(data: HomeCmsFloorModel.SubField?, position: Int) {
        if ((data?.subFieldList?.size ?: 0) > 0) {
            (data?.subFieldList?.size ?: 0).let {
                // Sub-fields beyond the three views are ignored.
                val count = if (it > imageViews.size) {
                    imageViews.size
                } else {
                    it
                }
                // 根据屏幕宽度动态计算每个ImageView的宽度和高度
                val itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(45F)) / 3
                // Worked number: a 1080px screen at density 3 takes off 135px, giving (1080 - 135)
                // / 3 = 315px wide and 315 * 175 / 110 = 501px high in integer arithmetic.
                val imageHeight = itemWidth * 175 / 110
                for (index in 0 until count) {
                    val layoutParams = LinearLayout.LayoutParams(itemWidth, imageHeight)
                    val item = data?.subFieldList?.get(index)
                    item?.let { entry ->
                        val url = entry.fieldImgUrl
                        // Only the middle image gets 7.5dp side margins, which spaces the three
                        // apart. Each image gets fresh LayoutParams, so the other two keep zero
                        // margins.
                        if (index == 1) {
                            layoutParams.setMargins(
                                DisplayUtils.dpToPx(7.5f),
                                0,
                                DisplayUtils.dpToPx(7.5f),
                                0
                            )
                        }
                        imageViews[index]?.layoutParams = layoutParams
                        ImageLoader.loadImage(url, imageViews[index])
                        imageViews[index]?.setOnClickListener {
                            AnalyticsTracker.trackElementClick(
                                "",
                                entry.elementContent,
                                entry.elementModule,
                                entry.elementId,
                                entry.fieldLinkUrl
                            )
                            Navigator.openWebPage(context, entry.fieldLinkUrl)
                        }
                    }
                }
            }
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
        }
    }

    override fun initViews() {
        val len = imageIds.size
        for (index in 0 until len) {
            imageViews[index] = findView(imageIds[index]) as ZAImageView?
        }
    }
}
