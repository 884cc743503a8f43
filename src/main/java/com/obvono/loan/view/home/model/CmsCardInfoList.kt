/*
 * Holds a response number and a nullable list of card entries, and each entry is a set of nullable
 * strings that all start as null.
 */
package com.obvono.loan.view.home.model

class CmsCardInfoList {

    var respNo: String? = null
    var dataList: List<CmsCardInfo>? = null

    class CmsCardInfo{

        var userStatus: String? = null
        var bottomLink: String? = null
        var title: String? = null
        var modelType: String? = null
        var labelLink: String? = null
        var bottomTitle: String? = null
        var content: String? = null
        var channelId: String? = null
        var versionCode: String? = null
        var platform: String? = null
    }
}
