package com.lorvonix.biz.shortdistance.model.list.notification.advert

import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem

/**
 * The advert card; width and height are the image's pixel size, playSec the seconds it stays.
 */
class Advert : NotificationItem() {
    var playSec: Int? = null
    var width: Int? = null
    var height: Int? = null
    var advertId: Long? = null
    var positionCode: Int? = null
    var imageUrl: String? = null
    var jumpUrl: String? = null
    var utmCampaign: String? = null
}
