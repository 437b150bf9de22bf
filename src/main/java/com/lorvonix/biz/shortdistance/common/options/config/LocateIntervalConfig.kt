package com.lorvonix.biz.shortdistance.common.options.config

import com.lorvonix.biz.shortdistance.common.options.Config

/**
 * DRIVER_LOCATE_INTERVAL: how often the driver's location is uploaded while listening, in seconds.
 */
class LocateIntervalConfig : Config() {
    var interval: Int = 0
}
