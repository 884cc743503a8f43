package com.obvono.loan.view.bankcard.model

class BankCardListModel {
    /**
     * Stays null unless set, so readers must handle null as well as an empty list.
     */
    var bankCardList: List<BankCardModel>? = null

    class BankCardModel {
        var bankCardType: String? = null//银行卡类型: 1-储蓄卡
        var bankCode: String? = null//银行编码
        var bankName: String? = null//银行名称: 建设银行
        var bindCardDate: String? = null//绑卡日期
        var cardName: String? = null//持卡人姓名
        var cardNo: String? = null//银行卡号
        var isAgreementAuth = 0//是否三方协议支付: 0-否, 此字段为 1 可用
        var isDefaultCard = 0//是否为默认卡:0-否;1-是
        /**
         * Nullable Boolean, so null is a separate state from false, unlike the Int flags above.
         */
        var isLastestLoanCard: Boolean? = null//是否为上笔借款所使用卡:true-是,false-否
        var isSign: String? = null //是否已经签约
        var isValidRepayCard: Boolean? = null//是否有效还款卡:true-是,false-否
        var phoneNo: String? = null//预留手机号
    }
}
