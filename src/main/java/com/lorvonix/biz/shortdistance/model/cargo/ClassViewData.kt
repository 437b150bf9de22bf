package com.lorvonix.biz.shortdistance.model.cargo

/**
 * Payload of PushCargoInfoResp; every field may be null.
 */
data class ClassViewData(
    var cargoId: Long?,//货源ID
    var loadAddress: String?,//装货地
    var unloadAddress: String?,//卸货地
    var freight: String?,//运费
    var moneySymbol: String?,//钱的单位
    var loadTime: String?,//装货时间
    var cargoType: Int?,//货源类型
    var loadDistance: String?,//起点到终点的距离
    var soundSeg: List<String>?,//播报内容
)
