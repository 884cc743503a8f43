package com.obvono.loan.model

class CreditInfo {
    companion object {
        /**
         * The codes are not contiguous: refusal is 99, not 5, so do not renumber.
         */
        const val STATUS_NOR = 0  // 初始状态

        const val STATUS_INPUTTING = 1  // 授信信息资料录入中

        const val STATUS_CREDITING = 2  // 授信中

        const val STATUS_SUCCESS = 3  // 授信成功立即借款

        const val STATUS_FAILED = 4  // 授信失败

        const val STATUS_REFUSE = 99  // 风控拒绝，不能借款
    }

    /*
     * 0:初始态，未申请授信 1:授信资料录入中 2:主动决策授信中 3:立即借款 4:重试 99:拒绝
     */
    var creditStatus: Int = STATUS_NOR
    // 可用额度
    var availableAmount: Double = 0.0
    // 授信流程总步骤
    var totalCreditStep: Int = 0
    // 授信完成的步骤数
    var finishedCreditStep: Int = 0
    // 距离重试的时间
    var creditRetryDays: Int = 0
    // 未结清订单数
    var unclearedLoanOrderNums: Int = 0
    // 授信失败重试进度比
    var creditRetryDaysRate: Double = 0.0
    // 日息率
    var dayAssetRate: Double = 0.0
    // 页面展示用授信额度
    var creditAmount: Double = 0.0


    /**
     * Null when no mutex data is present; check before reading it.
     */
    var mutexInfo: MutexInfo? = null

    // 是否导流用户 true:是 false:不是
    var isDiversionUser: Boolean = false


    /**
     * An inner class, so an instance can only be created through an existing CreditInfo.
     */
    inner class MutexInfo {
        // true：有交易 false：无交易
        var existRecord: Boolean = false
        // true：逾期 false：不逾期
        var overDue: Boolean = false
        var retryDays: Int = 0
        var retryDaysPercentage: Double = 0.0

        /**
         * True only when a record exists and it is not overdue.
         */
        fun isShowIncome(): Boolean {
            return existRecord && !overDue
        }
    }
}
