/*
 * Request holding driverId and cityCode, both defaulting to empty strings, and marked IGsonBean
 * and Serializable.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.model

import com.lorvonix.lib.commonbusiness.ymmbase.restful.bean.IGsonBean

import java.io.Serializable

data class QueryCheckReq(
    var driverId: String? = "",
    var cityCode: String? = "",
) : IGsonBean, Serializable
