/*
 * Renders one bank card row with its bank logo and name, and opens the bank-and-ID verification
 * screen on tap. onBindData fills the views from a BankCardModel. onItemReady attaches the click
 * handler. The handler reads the verifyToken extra from the hosting screen and passes it on with a
 * formatted card label and a masked card name.
 */
package com.obvono.loan.view.tradepwd.adapter.item

import android.widget.ImageView
import android.widget.TextView
import com.obvono.loan.R
import com.obvono.loan.tools.StringUtils
import com.obvono.loan.util.BankIcons
import com.obvono.loan.view.bankcard.model.BankCardListModel
import com.obvono.loan.view.tradepwd.TradePwdBankAndIDVerifyActivity
import com.obvono.loan.view.tradepwd.TradePwdBankVerifyActivity
import com.obvono.ui.BaseActivity
import com.obvono.ui.listView.adapter.BaseAdapterItem

/**
 * 银行卡列表项视图
 *
 * 显示银行图标和银行名称，支持点击跳转到银行+身份验证页面
 */
class BankCardItem : BaseAdapterItem<BankCardListModel.BankCardModel>() {

    override fun getLayoutId(): Int = R.layout.bank_list_verify_item_layout

    override fun initViews() {
    }

    override fun onBindData(data: BankCardListModel.BankCardModel?, position: Int) {
        // 使用 BankIcons 加载银行图标
        itemView.findViewById<ImageView>(R.id.iv_bank_logo)
            .setImageBitmap(data?.bankCode?.let { BankIcons.loadBankIcon(it) })
        itemView.findViewById<TextView>(R.id.tv_bank_name).text = data?.bankName
    }

    override fun onItemReady() {
        itemView.setOnClickListener {
            // The row must be hosted by TradePwdBankVerifyActivity, or this cast throws when the
            // row is tapped.
            val verifyToken = (context as TradePwdBankVerifyActivity).intent.getStringExtra("verifyToken")
            TradePwdBankAndIDVerifyActivity.start(
                context as BaseActivity,
                verifyToken,
                StringUtils.formatCardLabel(data.cardNo, data.bankName),
                StringUtils.maskAllButLast(data.cardName)
            )
        }
    }

}
