/*
 * Resolves a page key to a URL from one of three fixed tables, chosen by the current runtime
 * environment. getUrl reads the environment value from RuntimeManager and compares it with the
 * PRD, UAT and DEV values. It then looks the key up in prodUrls, preUrls or devUrls, and any
 * unknown environment falls back to prodUrls. All three tables define the same keys, so a key that
 * resolves in one environment also resolves in the others. A key absent from the chosen table
 * yields null, which CreditCheckManager treats as no navigation.
 */
package com.obvono.loan.router

import com.za.runtime.RuntimeManager
import com.za.runtime.environment.Environment

/**
 * URL配置
 */
object UrlConfig {

    /**
     * 根据key获取URL
     */
    fun getUrl(urlKey: String): String? {
        // The comparison uses the underlying values from getValue() on both sides, not enum
        // identity, so the runtime value must match one of these exactly to pick a non-production
        // table.
        val environment = RuntimeManager.environment.env.getValue()
        // A subject-less when takes the first branch whose condition is true, so the order of the
        // checks decides the table only if two environments ever share a value.
        val urls = when {
            // Production is checked first and is also the fallback, so both PRD and unknown values
            // land on the same table.
            environment == Environment.PRD.getValue() -> prodUrls
            // UAT maps to the pre-release table; for example, getUrl("url_loan") in UAT returns
            // that table's entry for url_loan rather than the production one.
            environment == Environment.UAT.getValue() -> preUrls
            // Any value matching none of the three, including an empty one, skips this branch and
            // resolves against prodUrls through else.
            environment == Environment.DEV.getValue() -> devUrls
            else -> prodUrls
        }
        // Lookup is exact and case-sensitive: "URL_VIP_INTRO" resolves, but "url_vip_intro"
        // returns null. The three maps are declared below this function, but the object
        // initializes them on first access, so this lookup always sees them filled.
        return urls[urlKey]
    }

    // 测试环境
    private val devUrls = mapOf(
        "url_gateway" to "http://gateway-test.example/gateway/fcpGateway",
        "url_credit" to "https://test-spare.lender.example",
        "url_loan" to "https://test-spare.lender.example/loan",
        "url_loan_detail" to "https://test-spare.lender.example/init?flg=3",
        "url_loan_detail_status" to "https://test-spare.lender.example/init?flg=7",
        "url_loan_detail_line" to "https://test-spare.lender.example/init?flg=8",
        "url_repay_detail" to "https://test-spare.lender.example/init?flg=4",
        "url_pub_account" to "https://test-spare.lender.example/officaial.html",
        "url_help" to "https://test-pub.lender.example/fcp/jrls-common/index.html#/helpcenter",
        "url_about" to "https://test-spare.lender.example/about.html",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        "url_protocol" to "https://test-spare.lender.example/zhucefuwu",
        "url_privacy" to "https://test-spare.lender.example/yinsishengming",
        "url_bank_card_list" to "https://test-spare.lender.example/init?flg=5",
        "url_update_ocr" to "https://test-spare.lender.example/init?flg=6",
        "loan_help" to "https://test-spare.lender.example/about.html/loanhelp",
        "credit_help" to "https://test-spare.lender.example/about.html/credithelp",
        "repayment_help" to "https://test-spare.lender.example/about.html/repaymenthelp",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        // 会员相关 - DEV环境
        "URL_VIP_INTRO" to "https://one-test.portal.example/fcp/jrls-common/index.html#/interest",
        "URL_MY_VIP" to "https://one-test.portal.example/fcp/jrls-common/index.html#/myvip",
        "url_repay_improve" to "https://test-spare.lender.example/init?flg=10"
    )

    // 预发布环境
    private val preUrls = mapOf(
        "url_gateway" to "https://finance-gateway-uat.example/fcpGateway",
        "url_credit" to "https://pre-spare.lender.example",
        "url_loan" to "https://pre-spare.lender.example/loan",
        "url_loan_detail" to "https://pre-spare.lender.example/init?flg=3",
        "url_loan_detail_status" to "https://pre-spare.lender.example/init?flg=7",
        "url_loan_detail_line" to "https://pre-spare.lender.example/init?flg=8",
        "url_repay_detail" to "https://pre-spare.lender.example/init?flg=4",
        "url_pub_account" to "https://pre-spare.lender.example/officaial.html",
        "url_help" to "https://pre-pub.lender.example/fcp/jrls-common/index.html#/helpcenter",
        "url_about" to "https://pre-spare.lender.example/about.html",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        "url_protocol" to "https://pre-spare.lender.example/zhucefuwu",
        "url_privacy" to "https://pre-spare.lender.example/yinsishengming",
        "url_bank_card_list" to "https://pre-spare.lender.example/init?flg=5",
        "url_update_ocr" to "https://pre-spare.lender.example/init?flg=6",
        "loan_help" to "https://pre-spare.lender.example/about.html/loanhelp",
        "credit_help" to "https://pre-spare.lender.example/about.html/credithelp",
        "repayment_help" to "https://pre-spare.lender.example/about.html/repaymenthelp",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        // 会员相关 - UAT环境
        "URL_VIP_INTRO" to "https://one-uat.portal.example/fcp/jrls-common/index.html#/interest",
        "URL_MY_VIP" to "https://one-uat.portal.example/fcp/jrls-common/index.html#/myvip",
        "url_repay_improve" to "https://pre-spare.lender.example/init?flg=10"
    )

    // 生产环境
    private val prodUrls = mapOf(
        "url_gateway" to "https://finance-gateway.example/fcpGateway",
        "url_credit" to "https://spare.lender.example",
        "url_loan" to "https://spare.lender.example/loan",
        "url_loan_detail" to "https://spare.lender.example/init?flg=3",
        "url_loan_detail_status" to "https://spare.lender.example/init?flg=7",
        "url_loan_detail_line" to "https://spare.lender.example/init?flg=8",
        "url_repay_detail" to "https://spare.lender.example/init?flg=4",
        "url_pub_account" to "https://spare.lender.example/officaial.html",
        "url_help" to "https://pub.lender.example/sh/jrls-common/index.html#/helpcenter",
        "url_about" to "https://spare.lender.example/about.html",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        "url_protocol" to "https://spare.lender.example/zhucefuwu",
        "url_privacy" to "https://spare.lender.example/yinsishengming",
        "url_bank_card_list" to "https://spare.lender.example/init?flg=5",
        "url_update_ocr" to "https://spare.lender.example/init?flg=6",
        "loan_help" to "https://spare.lender.example/about.html/loanhelp",
        "credit_help" to "https://spare.lender.example/about.html/credithelp",
        "repayment_help" to "https://spare.lender.example/about.html/repaymenthelp",
        "url_service" to "https://chat.support.example/im/?accessId=YOUR_ACCESS_ID&tenantID=YOUR_TENANT_ID&color=blue&themeID=THEME001&channelId=80&subject=Service&biz=APP",
        // 会员相关 - PRD环境
        "URL_VIP_INTRO" to "https://www.member.example/jrls-common/index.html#/interest",
        "URL_MY_VIP" to "https://www.member.example/jrls-common/index.html#/myvip",
        "url_repay_improve" to "https://spare.lender.example/init?flg=10"
    )
}
