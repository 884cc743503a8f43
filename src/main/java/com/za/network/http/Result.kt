/*
 * Response types extend this so DataParser can turn failures into errors.
 */
package com.za.network.http

abstract class Result{

    /**
     * 结果码
     */
    abstract fun getCode(): String

    /**
     * 结果描述
     */
    abstract fun getMessage(): String

    /**
     * 结果是否成功
     */
    abstract fun isSuccess(): Boolean

}
