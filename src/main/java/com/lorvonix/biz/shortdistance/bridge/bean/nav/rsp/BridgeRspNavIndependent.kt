/*
 * Mutable navigation response holder: a route list plus two Long tags, defaulting to an empty list
 * and zero.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.nav.rsp

import com.lorvonix.biz.shortdistance.bridge.bean.NavRoute

data class BridgeRspNavIndependent(
    var naviRoutes: MutableList<NavRoute> = mutableListOf(),
    var routeUID: Long = 0,
    var routeGroupTag: Long = 0
)
