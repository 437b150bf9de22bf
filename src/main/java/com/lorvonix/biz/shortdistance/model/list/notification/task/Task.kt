package com.lorvonix.biz.shortdistance.model.list.notification.task

import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem

/**
 * The driver's task card. effectiveDate is the time left in ms; taskLeftSec counts it down in seconds
 * once less than a minute is left (-1 until then). amount is in hundredths of a yuan.
 */
class Task : NotificationItem() {
    var taskLeftSec = -1
    var taskId: Int = 0
    var effectiveDate: Long = 0
    var taskStatusTitle: String? = null
    var taskCenterSubtitle: String = ""
    var num: String? = null
    var amount: Int? = null
    var buttonText: String? = null
    var buttonType: Int = 0
    var buttonDisabled: Boolean = false
    var progressStart: Int = 0
    var progressEnd: Int = 0
    var taskIcon: String? = null
    var h5Url: String? = null
    var miniImage: String? = null
    var miniShareText: String? = null
    var shareUrl: String? = null
    // 1: the task must be received before it counts
    var needSetTask: Int = 0
}
