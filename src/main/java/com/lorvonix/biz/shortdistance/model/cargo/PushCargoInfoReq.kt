/*
 * Request with push ID, coordinates, cargo ID and business type, all nullable.
 */
package com.lorvonix.biz.shortdistance.model.cargo

data class PushCargoInfoReq(
    val pushId: String?,
    val lng: Double?,
    val lat: Double?,
    val cargoId: Long?,
    val businessType: String?
)
