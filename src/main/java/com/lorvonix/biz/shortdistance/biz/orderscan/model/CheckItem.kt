/*
 * One check entry with name, hint, numeric type and a string message map, all nullable.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.model

data class CheckItem(
    var name: String?,
    var hint: String?,
    var type: Int?,
    var message: Map<String, String>?,
)
