/*
 * Builds the home page footer, which has two intro images side by side sized from the screen
 * width, plus a service icon. Each one opens a configured web page when tapped. All the work
 * happens in onItemReady, and the FooterModel is never read.
 */
package com.obvono.loan.view.home.banner

import android.widget.LinearLayout
import com.obvono.loan.R
import com.obvono.loan.app.AnalyticsTracker
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.loan.view.home.model.FooterModel
import com.obvono.ui.listView.adapter.BaseAdapterItem
import com.obvono.ui.utils.DisplayUtils
import kotlinx.android.synthetic.main.home_footer_item_layout.view.*

class HomeFooterItem: BaseAdapterItem<FooterModel>() {
    override fun onBindData(model: FooterModel?, position: Int) {
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.home_footer_item_layout
    }

    override fun onItemReady() {
        // The two images share the screen width minus 37dp. For example, a 1080px screen at
        // density 3 loses 111px, giving (1080-111)/2 = 484px each after integer division.
        val imgWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(37f))/2
        // The height keeps a 169:115 width-to-height ratio, so 484*115/169 = 329px in integer
        // math.
        val imgHeight = imgWidth*115/169

        // One LayoutParams instance is assigned to both images, so they always match in size.
        val params = LinearLayout.LayoutParams(imgWidth, imgHeight)
        itemView.run {
            iv_intro_left.layoutParams = params
            iv_intro_right.layoutParams = params
        }

        itemView.iv_intro_left.setOnClickListener {
            // The click is tracked before the URL is checked, so it is recorded even when no URL
            // is configured and no page opens.
            AnalyticsTracker.trackElementClick("首页","关于我们","更多服务","", UrlConfig.getUrl("url_about"))
            UrlConfig.getUrl("url_about")?.let {
                Navigator.openWebPage(context, it)
            }
        }
        itemView.iv_intro_right.setOnClickListener {
            AnalyticsTracker.trackElementClick("首页","我的客服","更多服务","", UrlConfig.getUrl("url_service"))
            UrlConfig.getUrl("url_service")?.let {
                Navigator.openWebPage(context, it)
            }
        }
        itemView.iv_footer_service.setOnClickListener {
            AnalyticsTracker.trackClick("首页", "客服", "")
            UrlConfig.getUrl("url_help")?.let {
                Navigator.openWebPage(context, it)
            }
        }
    }
}
