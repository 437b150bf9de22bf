package com.lorvonix.biz.shortdistance.model.list

import com.mb.lib.network.response.BaseResponse

class CargoListResponse(val data: Data? = null) : BaseResponse() {

    /**
     * totalCount, baseTime and floorMark are the paging cursor sent back with the next page request.
     */
    class Data(
        val lastPageFlag: Boolean? = null,
        val totalCount: Int? = null,
        val baseTime: Long? = null,
        val floorMark: String? = null,
        val cargos: List<CargoItem>? = null,
    )
}
