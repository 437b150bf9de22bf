/*
 * Holds a named place with an optional address, and latitude and longitude defaulting to 0.0.
 */
package com.lorvonix.biz.shortdistance.bridge.bean

data class PoiModel(var name: String? = null,
                    var address: String? = null,
                    var lat: Double = 0.0,
                    var lon: Double = 0.0)
