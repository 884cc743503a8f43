/*
 * Holds one nullable sort value that starts at 99.
 */
package com.obvono.loan.view.home.model

/**
 * 首页底部说明文字的Model
 */
class FooterModel {
    var sortFloor: Int? = 99
}
