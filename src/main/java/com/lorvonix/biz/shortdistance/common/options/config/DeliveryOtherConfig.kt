package com.lorvonix.biz.shortdistance.common.options.config

import com.lorvonix.biz.shortdistance.common.options.Config
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance

/**
 * SHORT_OTHER: the remaining settings of the short-distance page.
 */
class DeliveryOtherConfig : Config() {
    // 1 shows the navigation thumbnail while the tab is visible
    var suspendingNavigationEnable: Int = 0
    // texts of the order-receiving guidance card
    var guideNoticeCard: OrderReceivingGuidance? = null
    // seconds between two advert card queries
    var advertInterval: Long? = null
    // seconds a task card stays
    var taskPlaySec: Int? = null
    // tips shown in the pull-to-refresh header
    var locationEducationTips: List<String>? = null
    // dialog text when the system location service is off
    var failedLocationTip: String? = null
    // dialog text when the app has no location permission
    var appLocationClosingTip: String? = null
}
