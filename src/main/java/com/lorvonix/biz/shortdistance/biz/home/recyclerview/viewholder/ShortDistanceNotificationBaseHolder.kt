/*
 * Contract for notification holders: bindData takes an item, updatePlaySec pushes countdown
 * seconds.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem

interface ShortDistanceNotificationBaseHolder {
    fun updatePlaySec(second: Int)
    fun bindData(item: NotificationItem)
}
