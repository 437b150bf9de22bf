package com.lorvonix.biz.shortdistance.util

import com.lorvonix.lib.commonbusiness.ymmbase.config.BuildConfigUtil

object ClientUtil {
    /**
     * True when the host app is the driver client; the shipper client gets no short-distance pushes.
     */
    fun isDriverClient(): Boolean {
        return BuildConfigUtil.isDriver()
    }
}
