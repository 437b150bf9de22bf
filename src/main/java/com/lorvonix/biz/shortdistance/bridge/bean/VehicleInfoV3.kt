package com.lorvonix.biz.shortdistance.bridge.bean

/**
 * Every field has a default, so VehicleInfoV3() describes a two-axle large vehicle (size 2) with
 * all dimensions and weights at 0.0.
 */
data class VehicleInfoV3(
    var vehicleId: String? = null,//车辆编号唯一标识(车牌号或者车架号+ 司机手机号)
    var plateNumberType: String? = null,//内部id 同driverinfo
    var vehicleType: String? = null,//车辆类型为了以后扩展
    /***
     * 车轴数
    其他 - 0
    两轴 - 2
    三轴 - 3
    四轴 - 4
    五轴 - 5
    六轴 - 6
     */
    var axisNums: Int = 2,//车轴数,缺省按两轴处理
    var width: Double = 0.0,//车宽度，单位:米
    var height: Double = 0.0,//车高度，单位:米
    var length: Double = 0.0,//车长度，单位:米
    var weight: Double = 0.0,//车辆当前重量，单位:KG
    var load: Double = 0.0,//车辆限载，单位:KG
    var type: Int = 0,//0(0, "普通车"),1(1, "货车"), 2(2, "客车"), 3(3, "危险品车")
    var size: Int = 2,//大小车,0为小车2为大车。司机上传的车长车型不应该为其他
)
