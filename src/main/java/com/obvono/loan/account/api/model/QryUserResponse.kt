/*
 * Holds one user-lookup response: identity fields, 0/1 progress flags for each verification step,
 * the bound debit card, per-step flow details, and credit, loan and repayment status. Defaults
 * make an omitted flag read as 0 ("not done"), except certIsValid, which defaults to true.
 * Defaults apply only when an argument is left out, so an explicit null stays null in the nullable
 * fields.
 */
package com.obvono.loan.account.api.model

/**
 * 查询用户信息 + 认证进度 + 额度申请状态。
 */
data class QryUserResponse(
    /** 姓名 */
    val userName: String? = "",
    /** 手机号 */
    val phoneNo: String? = "",
    /** 证件号 */
    val certNo: String? = "",
    /** 是否完成实名认证 */
    val isRealNameAuthDone: Int? = 0,
    /** 是否绑定借记卡  0：未绑定 1：已绑定*/
    val isDebitCardBind: Int? = 0,
    /** 借记卡信息 当前绑卡信息 */
    val debitCardInfo: DebitCardInfo? = null,
    val hdsfCanUser: Int? = null,
    /** 是否开通快捷支付 0：未开通 1：已开通 */
    val isOpenQuickPayAcct: Int? = 0,
    /** 借款申请流水号 */
    val orderNo: String? = "",
    /** 操作步骤说明 */
    val flowDetail: List<FlowDetail>? = null,
    /** 是否可继续申请新额度  0：否  1：是 */
    val isCreditApplyAllowed: Int = 0,
    /** 是否展示快捷支付 */
    val isQuickPayShow: Int? = 0,
    /** 授信状态  */
    val creditStatus: String = CREDIT_NOT_APPLIED,
    /** 是否进行活体检测 */
    val isFaceRecogDone: Int? = 0,
    /** 是否进行芝麻分采集 */
    val isZhiMaScoreDone: Int? = 0,
    /** 验证过支付密码 0：未验证 1：已验证 */
    val quickPayPasswordChecked: Int? = 0,
    /** 是否完成通讯录采集 */
    val isContactInfoCollected: Int? = 0,
    /** 借款状态 */
    val loanStatus: String? = "",
    /** 代扣还款类型，见 REPAY_TYPE_* */
    val withholdRepayType: String? = REPAY_TYPE_NORMAL,
    /** 是否绑定信用卡 */
    val isCreditCardBind: Int? = 0,
    /** 是否设置了交易密码，0：没有；1：设置了 */
    val isTxnPwdSet: Int? = 0,
    /** 业务模式*/
    val bizModeEnum: String? = "",
    /** 是否设置过登陆密码  */
    val isLoginPwdSet: Int? = 0,
    /** 合作伙伴 */
    val respNo: String? = "",
    /** 是否绑定微信 */
    val isWechatBind: Int? = 0,
    /** 是否为活动用户 */
    val mgmActivityUser: Boolean = false,
    /** 证件有效期起始 */
    val validPeriodBegin: String? = "",
    /** 证件有效期截止 */
    val validPeriodEnd: String? = "",
    /** 证件是否有效 true：在有效期内 false：证件过期 */
    val certIsValid: Boolean? = true,
    /** 用户状态 */
    val userStatus: Int? = 0,
) {
    /**
     * Constructor defaults reference these constants, so changing a value here also changes what
     * an omitted creditStatus or withholdRepayType means.
     */
    companion object {
        // ── 数值常量 ──────────────────────────────────────────────────────────
        /** 通用"否"标志 */
        const val RESULT_NO = 0
        /** 通用"是"标志 */
        const val RESULT_YES = 1

        // ── 授信状态 ──────────────────────────────────────────────────────────
        const val CREDIT_NOT_APPLIED = "NOT_APPLIED"
        /**
         * creditStatus is a plain non-null String rather than an enum, so values outside these
         * four can still arrive and must be handled by string comparison.
         */
        const val CREDIT_PROCESSING  = "PROCESSING"
        const val CREDIT_SUCCESS     = "SUCCESS"
        const val CREDIT_FAILED      = "FAILED"

        // ── 业务模式 ──────────────────────────────────────────────────────────
        const val BIZ_MODE_XGD = "XGD"
        /**
         * bizModeEnum defaults to "", which matches none of these modes.
         */
        const val BIZ_MODE_CJD = "CJD"
        const val BIZ_MODE_QYF = "QYF"

        // ── 还款类型 ──────────────────────────────────────────────────────────
        const val REPAY_TYPE_NORMAL = "0"
        /**
         * Repayment types are Strings "0"/"1", unlike the Int RESULT_* flags, so comparing
         * withholdRepayType against RESULT_YES never matches.
         */
        const val REPAY_TYPE_GJHK   = "1"
    }

    /**
     * isAgreementAuth is non-null and defaults to 0, unlike the other nullable card fields.
     */
    data class DebitCardInfo(
        /** 卡号 */
        val cardNo: String? = "",
        /** 银行code */
        val bankCode: String? = "",
        /** 银行名称 */
        val bankName: String? = "",
        /** 手机号 */
        val phoneNo: String? = "",
        /** 协议是否已授权 */
        val isAgreementAuth: Int = 0,
    )
    /**
     * flowStep has no default and must always be supplied; nothing here sorts flowDetail by it.
     */
    data class FlowDetail(
        /** 流程状态 */
        val flowStatus: String? = "",
        /** 流程名称 */
        val flowName: String? = "",
        /** 流程步骤 */
        val flowStep: Int,
    )
}
