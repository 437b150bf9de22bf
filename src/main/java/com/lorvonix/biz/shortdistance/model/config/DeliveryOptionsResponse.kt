package com.lorvonix.biz.shortdistance.model.config

import com.google.gson.JsonObject
import com.mb.lib.network.response.BaseResponse

class DeliveryOptionsResponse(val data: Data? = null) : BaseResponse() {

    /**
     * Each item carries its businessType, which picks the Config class it is read into.
     */
    class Data(val configItemList: List<JsonObject>? = null)
}
