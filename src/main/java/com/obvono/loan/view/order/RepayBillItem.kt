/*
 * Shows one bill as a list row with a title, a mark icon, a date line, the amount and a pay
 * button. The constructor flag chooses the layout: if it is false, or if the bill's subBizType is
 * "SZ", the row uses fee wording and the buy icon; otherwise it uses loan wording. The chosen
 * branch also supplies the prefix for the date line. Tapping the button opens a queue page for a
 * waiting bill or a detail page otherwise, then sends an analytics event.
 */
package com.obvono.loan.view.order

import android.view.View
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.za.runtime.RuntimeManager
import com.obvono.loan.R
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.ui.listView.adapter.BaseAdapterItem
import kotlinx.android.synthetic.main.item_bill.view.*
import org.json.JSONObject

class RepayBillItem(private var isFindRepay: Boolean) : BaseAdapterItem<OrderModule.RepayBill>() {
    override fun getLayoutId(): Int = R.layout.item_bill

    override fun initViews() {

    }

    override fun onBindData(model: OrderModule.RepayBill?, position: Int) {
        // The if-expression sets the views and returns its final string as the date prefix; for
        // example, a true flag with subBizType "XY" takes the else branch.
        val defaultTitle = if (!isFindRepay || model?.subBizType == "SZ") {
            itemView.tv_title.text = "VIP权益费 (元)"
            itemView.img_over.setImageResource(R.drawable.ic_buy_bill_over)
            if (model?.isWaiting == true) {
                itemView.btn_repay.text = "排队中"
            } else {
                itemView.btn_repay.text = "立即付费"
            }
            "申请时间 "
        } else {
            itemView.tv_title.text = "借款金额 (元)"
            itemView.img_over.setImageResource(R.drawable.ic_bill_over)
            if (model?.isWaiting == true) {
                itemView.btn_repay.text = "排队中"
            } else {
                itemView.btn_repay.text = "立即还款"
            }
            "借款日期 "
        }
        // The fast-due icon replaces the branch's icon; the mark shows for an overdue or a fast-due
        // bill.
        if (model?.isFastDue == true) {
            itemView.img_over.setImageResource(R.drawable.ic_bill_fastdue)
        }
        if (model?.orderDate != null) {
            itemView.tv_loan_date.text = defaultTitle + DateUtils.reformatDate(model?.orderDate, DateFormatType.YYYY_MM_DD_HH_MM_SS, DateFormatType.YYYY_MM_DD_EN)
        } else {
            // Without an order date, only the prefix is shown.
            itemView.tv_loan_date.text = defaultTitle
        }
        // A null model gives null here, which is not true, so the mark is hidden.
        if (model?.isOverdue == true || model?.isFastDue == true) {
            itemView.img_over.visibility = View.VISIBLE
        } else {
            itemView.img_over.visibility = View.GONE
        }
        itemView.tv_loan_money.text = EnvConfig.formatDecimal(model?.orderAmount, 2)
        itemView.btn_repay.setOnClickListener {
            model?.payOrderNo
            // Kotlin string templates print a null field as the text "null" in the query.
            var url = if (model?.isWaiting == true) {
                UrlConfig.getUrl("url_loan_detail_line") + "&orderNo=${model?.orderNo}"
            } else {
                UrlConfig.getUrl("url_loan_detail") + "&payOrderNo=${model?.payOrderNo}&subBizType=${model?.subBizType}&isFastDue=${model?.isFastDue}"
            }
            Navigator.openSchema(context, url)
            RuntimeManager.analytics.onEvent("Click_To_Instantly_Repay_On_Check_Repayment_Page", JSONObject())
        }
    }

    override fun onItemReady() {

    }
}
