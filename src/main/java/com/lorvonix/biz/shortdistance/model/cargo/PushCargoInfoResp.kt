/*
 * Response whose data holds the cargo broadcast fields and may be null.
 */
package com.lorvonix.biz.shortdistance.model.cargo

import com.mb.lib.network.response.BaseResponse

class PushCargoInfoResp : BaseResponse() {
    var data: ClassViewData? = null
}
