package com.lorvonix.biz.shortdistance.model.list

/**
 * The cursor of the last page received: how many cargos were already sent, the time the first page
 * was computed at and the server's mark of the last cargo sent.
 */
data class SearchPageRequest(val totalCount: Int, val baseTime: Long, val floorMark: String)
