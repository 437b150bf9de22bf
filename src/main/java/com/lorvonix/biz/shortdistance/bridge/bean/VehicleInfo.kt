/*
 * Holds a vehicle's id, plate type, kind, axle count, size, weight and load, plus top-level
 * color-name constants.
 */
package com.lorvonix.biz.shortdistance.bridge.bean

/**
 * Unset strings stay null and unset numbers stay zero.
 */
data class VehicleInfo(var vehicleId: String? = null, // 车辆id
                       var plateNumberType: String? = null, // 车牌类型
                       var vehicleType: String? = null, // 车辆种类
                       var axisNums: Int = 0, // 轴数
                       var width: Float = 0.0f, // 宽度
                       var height: Float = 0.0f, // 高度
                       var lenght: Float = 0.0f, // 长度
                       var weight: Float = 0.0f, // 重量
                       var load: Float = 0.0f)

/**
 * Each constant's value is its own name in upper case.
 */
const val blue = "BLUE"

const val green = "GREEN"

const val yellow = "YELLOW"

const val yellow_green = "YELLOW_GREEN"
