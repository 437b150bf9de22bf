package com.lorvonix.biz.shortdistance.model.guidance

/**
 * pushTime is the ms time the guidance push was sent; lat/lon the driver's position.
 */
data class GuidanceRequest(
    val roundId: String?,
    val isExternal: Boolean,
    val lat: Double,
    val lon: Double,
    val pushTime: Long,
)
