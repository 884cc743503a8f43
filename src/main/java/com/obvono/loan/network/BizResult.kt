/*
 * Declares only one constant, the business success code "1".
 */
package com.obvono.loan.network

/**
 * 业务请求返回值
 */
class BizResult {
    companion object{
        const val CODE_SUCCESS = "1"
    }
}
