/*
 * Names the route to switch to by its UID and group tag.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.nav.req

data class BridgeReqSwitchRoute(var routeUID: Long = 0L, var routeGroupTag: String? = null)
