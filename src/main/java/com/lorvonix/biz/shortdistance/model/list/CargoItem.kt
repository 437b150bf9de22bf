package com.lorvonix.biz.shortdistance.model.list

/**
 * One cargo of the list. Equality covers the server fields only, so newCargoInfo (the "new" mark set
 * on the client) never makes two equal cargos differ.
 */
data class CargoItem(
    var cargoId: Long?,//货源ID
    var templateName: String?,//卡片模板名
    var reservationFlag: Boolean?,//预约单
    var orderTypeStr: String?,//订单类型
    var distance: String?,//距离
    var loadDateTime: String?,//装货时间
    var loadAddress: String?,//装货地
    var unloadAddress: String?,//卸货地
    var expenses: String?,//运费
    var expensesSign: String?,//运费单位
    var tipDescription: String?,
    var truckInfoTitle: String?,
    var truckInfo: String?,//车型车长
    var descTitle: String?,
    var description: String?,
    var descriptionHtml: String?,
    var marketingActivity: String?,
    var chargeType: Int?,//计价方式
) {
    var newCargoInfo = false
}
