/*
 * Holds one navigation route: its point coordinates, states and labels, plus its id, toll,
 * traffic-light count, time and length.
 */
package com.lorvonix.biz.shortdistance.bridge.bean

import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng

/**
 * Defaults give an empty route with all totals at zero.
 */
data class NavRoute(var routeStates: List<Int> = arrayListOf(),
                    var routeCoordinates: List<MBLatLng> = arrayListOf(),
                    var routeLabels: List<RouteLabel> = arrayListOf(),
                    var routeUID: Long = 0,
                    var routeTollCost: Int = 0,
                    var routeTrafficLightCount: Int = 0,
                    var routeTime: Int = 0,
                    var routeLength: Int = 0)
