/*
 * Response whose data holds the list of CheckItem entries, or null when absent.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.model

import com.mb.lib.network.response.BaseResponse

class CheckItemResponse : BaseResponse() {
    var data: List<CheckItem>? = null
}
