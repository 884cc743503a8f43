/*
 * Shows one order record as a list row with amount, date and a coloured status label, and opens a
 * detail page when the row is tapped. onBindData formats the amount to two decimals and cuts the
 * timestamp down to a date, then hands the status code to bindStatus. For some codes the label
 * wording depends on the order type given to the constructor. onItemReady sets the click listener,
 * which reads payOrderNo and subBizType from the bound data to build the detail URL.
 */
package com.obvono.loan.view.order

import android.graphics.Color
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.obvono.loan.R
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.ui.listView.adapter.BaseAdapterItem
import kotlinx.android.synthetic.main.item_deal.view.*

class DealItem(val type: OrderListFragment.OrderType) : BaseAdapterItem<OrderModule.RepayBill>() {
    override fun getLayoutId(): Int = R.layout.item_deal

    override fun initViews() {

    }

    override fun onBindData(model: OrderModule.RepayBill?, position: Int) {
        itemView.tv_money.text = EnvConfig.formatDecimal(model?.orderAmount, 2)
        // The source string is parsed as a full date-time and shown in the shorter date-only
        // format.
        itemView.tv_date.text = DateUtils.reformatDate(model?.orderDate, DateFormatType.YYYY_MM_DD_HH_MM_SS, DateFormatType.YYYY_MM_DD_EN)
        bindStatus(model?.orderStatus);
    }

    // A null or unlisted code matches no branch, so the label becomes empty and the text colour
    // stays as it was before.
    fun bindStatus(orderStatus: String?) {
        var statusDesc = ""
        when (orderStatus) {
            "1000" -> {
                statusDesc = "放款中"
                itemView.tv_status.setTextColor(Color.parseColor("#08c59e"))
                //放款中
            }
            "1001" -> {
                statusDesc = "放款失败"
                itemView.tv_status.setTextColor(Color.parseColor("#FF580D"))
                //放款失败
            }
            "1002" -> {
                // Codes 1002 and 1100 give the same result: JKJL rows get one label and every
                // other type gets the other.
                statusDesc = if (type == OrderListFragment.OrderType.JKJL) "还款中" else "待付费"
                itemView.tv_status.setTextColor(Color.parseColor("#08c59e"))
            }
            "1100" -> {
                statusDesc = if (type == OrderListFragment.OrderType.JKJL) "还款中" else "待付费"
                itemView.tv_status.setTextColor(Color.parseColor("#08c59e"))
                //还款中
            }
            "1200" -> {
                statusDesc = "已结清"
                itemView.tv_status.setTextColor(Color.parseColor("#999999"))
                // 已结清
            }
            "1300" -> {
                // The overdue wording also switches on the type, while the colour is the same for
                // both.
                statusDesc = if (type == OrderListFragment.OrderType.JKJL) "已逾期" else "已拖欠"
                itemView.tv_status.setTextColor(Color.parseColor("#FF580D"))
                //逾期
            }
            "1500" -> {
                statusDesc = "排队中"
                itemView.tv_status.setTextColor(Color.parseColor("#FF580D"))
                //排队中
            }
        }
        itemView.tv_status.text = statusDesc
    }

    override fun onItemReady() {
        itemView.setOnClickListener {
            // JKJL and GMJL build the same URL, and any other type ignores the tap.
            when (type) {
                OrderListFragment.OrderType.JKJL -> {
                    var url = UrlConfig.getUrl("url_loan_detail") + "&payOrderNo=${data.payOrderNo}&subBizType=${data.subBizType}"
                    Navigator.openSchema(context, url)
                }
                OrderListFragment.OrderType.GMJL -> {
                    var url = UrlConfig.getUrl("url_loan_detail") + "&payOrderNo=${data.payOrderNo}&subBizType=${data.subBizType}"
                    Navigator.openSchema(context, url)
                }
                else -> {}
            }
        }
    }
}
