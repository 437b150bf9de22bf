/*
 * Wraps an optional VehicleInfo for a bridge response, null by default.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.setting.rsp

import com.lorvonix.biz.shortdistance.bridge.bean.VehicleInfo

data class BridgeRspVehicleInfo(
        var vehicleInfo: VehicleInfo? = null,
)
