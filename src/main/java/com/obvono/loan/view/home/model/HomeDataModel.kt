/*
 * Groups five nullable parts that each start as null: two CMSTableModel values, a floor model, a
 * credit card model and a notification list.
 */
package com.obvono.loan.view.home.model

import com.obvono.loan.model.CMSTableModel
import com.obvono.loan.model.NotificationListModel

/**
 * 首页数据的model class
 */
class HomeDataModel {
    var cmsTableFunc: CMSTableModel? = null
    var cmsCarouselFunc: CMSTableModel? = null
    var homeCmsData: HomeCmsFloorModel? = null
    var homeCreditCard: HomeCreditCardModel? = null
    var notificationList: NotificationListModel? = null


    fun mockData() {
    }

}
