/*
 * Server answer for a GuidanceRequest: an expiry flag with its text and the recommended addresses,
 * all nullable.
 */
package com.lorvonix.biz.shortdistance.model.guidance

import com.mb.lib.network.response.BaseResponse

class GuidanceResponse(val data: Data? = null) : BaseResponse() {

    class Data(
        val isExpire: Boolean? = null,
        val expireDesc: String? = null,
        val poiDetailDTOList: List<AddressDetail>? = null,
    )
}
