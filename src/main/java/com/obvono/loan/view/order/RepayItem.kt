/*
 * List row for one repayment bill. onBindData shows the status label, the repay date re-parsed
 * from its date-time pattern into another format, and the total amount passed through
 * EnvConfig.formatDecimal with a scale of 2. onItemReady attaches a single click that opens the
 * bill's detail page in the app's router.
 */
package com.obvono.loan.view.order

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.za.common.date.DateFormatType
import com.za.common.date.DateUtils
import com.obvono.loan.R
import com.obvono.loan.router.EnvConfig
import com.obvono.loan.router.Navigator
import com.obvono.loan.router.UrlConfig
import com.obvono.ui.listView.adapter.BaseAdapterItem

class RepayItem : BaseAdapterItem<OrderModule.RepayBill>(){
    override fun getLayoutId(): Int {
        return R.layout.item_repay
    }

    override fun initViews() {
    }

    override fun onBindData(data: OrderModule.RepayBill?, position: Int) {
        // A null or unknown status clears the label rather than keeping the previous row's text.
        updateStatus(data?.repayStatus)
        // The stored value is parsed with the YYYY_MM_DD_HH_MM_SS pattern and shown with
        // YYYY_MM_DD_EN.
        val date: String =
            DateUtils.reformatDate(data?.repayDate, DateFormatType.YYYY_MM_DD_HH_MM_SS, DateFormatType.YYYY_MM_DD_EN)
        val money: String = EnvConfig.formatDecimal(data?.repayTotalAmount, 2)
        itemView.findViewById<TextView>(R.id.tv_date).text = date
        itemView.findViewById<TextView>(R.id.tv_money).text = money
    }

    override fun onItemReady() {
        // The listener is set once when the row is ready, not on each bind. The lambda reads data
        // when the click happens, not when the listener is created.
        itemView.setOnClickListener(View.OnClickListener {
            //还款详情
            var cashdetailUrl = UrlConfig.getUrl("url_repay_detail")
            // Parameters are joined with "&", so the configured detail URL must already carry a
            // query part.
            cashdetailUrl = cashdetailUrl + "&repayInnerNo=" + data.repayInnerNo + "&subBizType=" + data.subBizType
            Navigator.openSchema(context, cashdetailUrl)

        })
    }

    /**
     * Each branch looks tv_status up again by id. The text is written once after the when, so
     * every path, unmatched ones included, sets it.
     */
    fun updateStatus(repayStatus:Int?) {
        var status = ""
        // Only 0, 1 and 2 set a color; any other value, null included, leaves the label's current
        // color untouched.
        when (repayStatus) {
            2 -> {
                //还款中
                status = "还款中"
                itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
            }
            1 -> {
                //还款成功
                status = "还款成功"
                itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
            }
            0 -> {
                //还款失败
                status = "还款失败"
                // Failure is the only status drawn in the highlight color; the other two share the
                // dark text color.
                itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF580D"))
            }
        }
        itemView.findViewById<TextView>(R.id.tv_status).text=status
    }
}
