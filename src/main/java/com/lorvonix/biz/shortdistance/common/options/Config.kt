package com.lorvonix.biz.shortdistance.common.options

/**
 * One delivery option item; businessType is its key (see DeliveryOptionsManager) and picks the
 * subclass it is read into.
 */
open class Config {
    var businessType: Int = 0
}
