package com.lorvonix.biz.shortdistance.model.list.notification.task

import com.mb.lib.network.response.BaseResponse

/**
 * data is null when the driver has no current task.
 */
class TaskResponse(val data: Task? = null) : BaseResponse()
