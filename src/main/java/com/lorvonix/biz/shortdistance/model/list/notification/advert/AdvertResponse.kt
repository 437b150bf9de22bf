package com.lorvonix.biz.shortdistance.model.list.notification.advert

import com.mb.lib.network.response.BaseResponse

/**
 * data is null when the city has no advert.
 */
class AdvertResponse(val data: Advert? = null) : BaseResponse()
