/*
 * Carries an optional Base64 image code and whether the client must verify it.
 */
package com.obvono.loan.account.api.model

/**
 * 图形验证码响应对象.
 */
class ImageCodeResponse {

    var base64Image: String? = null // 图形验证码内容
    var isNeedImageVerifyCode: Boolean = false // 是否需要图形验证码
}
