package com.lorvonix.biz.shortdistance.bridge.bean

/**
 * 路线标签
 */
data class RouteLabel(var type: Int = 0,
                      var content: String? = null)
