/*
 * Per-day record of whether an item was viewed and clicked.
 */
package com.lorvonix.biz.shortdistance.model

data class ItemFirstViewAndClick(
    var year: Int,
    var month: Int,
    var day: Int,
    var hasView: Boolean,
    var hasClick: Boolean,
)
