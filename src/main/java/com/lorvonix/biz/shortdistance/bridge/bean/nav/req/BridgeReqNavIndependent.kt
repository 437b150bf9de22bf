/*
 * Carries one independent navigation request: start and end points, a waypoint list that defaults
 * to empty, the vehicle description and routing flags; by default it asks for multiple routes with
 * strategy 10.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.nav.req

import com.lorvonix.biz.shortdistance.bridge.bean.PoiModel
import com.lorvonix.biz.shortdistance.bridge.bean.VehicleInfoV3

data class BridgeReqNavIndependent(
    var startPOI: PoiModel? = null,
    var wayPOIs: MutableList<PoiModel> = mutableListOf(),
    var endPOI: PoiModel? = null,
    var vehichle: VehicleInfoV3? = null,
    /**
     * 驾车算路策略
     */
    var strategy: Int = 10,
    var multipleRoute: Boolean = true,
    var isETARestriction: Boolean = false,
    var isLoadIgnore: Boolean = false,
)
