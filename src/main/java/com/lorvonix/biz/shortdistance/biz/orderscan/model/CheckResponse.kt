/*
 * Check result with pass flags, message text and jump link; every field is nullable, and only type
 * has no default.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.model

data class CheckResponse(
    var success: Boolean? = false,
    var passStatus: Int? = 0,
    var msgToShow: String? = "",
    var needJump: Boolean? = false,
    var linkUrl: String? = "",
    var type: Int?,
)
