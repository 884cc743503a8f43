/*
 * Wraps a nullable list of ads, each with a link, three picture URLs and a show-time string.
 */
package com.obvono.loan.model

class CmsAdvtise {
    var dataList: List<AdData>?=null
    class AdData{
        var advertiseLink: String? = null
        var advertisePictureFirstUrl: String?=null
        var advertisePictureSecondUrl: String?=null
        var advertisePictureThirdUrl: String?=null
        var advertiseShowTime:String?=null
    }
}
