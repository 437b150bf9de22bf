package com.lorvonix.biz.shortdistance.model.list

/**
 * distance in km (0 or below: no limit); reservationReceiveFlag false leaves reservation cargos out.
 */
data class SelectItemRequest(
    val distance: Int,
    val addressDisplayMode: Int,
    val reservationReceiveFlag: Boolean,
)
