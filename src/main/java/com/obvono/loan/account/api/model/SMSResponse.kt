/*
 * Holds the code identifier returned after an SMS is sent; null until assigned.
 */
package com.obvono.loan.account.api.model

/**
 * 发送短信返回数据.
 */
class SMSResponse {
    var respNo: String? = null // 验证码标识
}
