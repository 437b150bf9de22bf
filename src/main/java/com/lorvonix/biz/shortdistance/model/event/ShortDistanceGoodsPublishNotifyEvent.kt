package com.lorvonix.biz.shortdistance.model.event

/**
 * A new short-distance cargo was pushed; the list refreshes with animation.
 */
class ShortDistanceGoodsPublishNotifyEvent {
    var cargoId: Long = 0
    var bizType: String? = null
}
