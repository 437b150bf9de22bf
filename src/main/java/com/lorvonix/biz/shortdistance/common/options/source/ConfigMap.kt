/*
 * Maps option keys from DeliveryOptionsManager to the Config subclass for each option, filled once
 * in a single private instance and read through configClassMap.
 */
package com.lorvonix.biz.shortdistance.common.options.source

import com.lorvonix.biz.shortdistance.common.options.Config
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.biz.shortdistance.common.options.config.LocateIntervalConfig

internal class ConfigMap private constructor() {

    private val map: HashMap<Int, Class<out Config>> = HashMap()

    companion object {
        // Every read returns the same HashMap object, so an entry any caller adds is seen by all
        // later callers.
        val configClassMap: HashMap<Int, Class<out Config>>
            get() = INSTANCE.map

        private val INSTANCE = ConfigMap()
    }

    init {
        map[DeliveryOptionsManager.DRIVER_LOCATE_INTERVAL] = LocateIntervalConfig::class.java
        map[DeliveryOptionsManager.SHORT_OTHER] = DeliveryOtherConfig::class.java
    }
}
