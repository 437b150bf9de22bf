package com.lorvonix.biz.shortdistance.model.event

import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem

/**
 * Posted when a notification card's timer view is tapped; item is the card to close.
 */
class NotificationCardCloseEvent(val item: NotificationItem)
