package com.lorvonix.biz.shortdistance.model.list.notification.task

import com.mb.lib.network.response.BaseResponse

class ReceiveTaskResponse(val data: Data? = null) : BaseResponse() {

    /**
     * res is true when the task was received by this call.
     */
    class Data(val res: Boolean? = null)
}
