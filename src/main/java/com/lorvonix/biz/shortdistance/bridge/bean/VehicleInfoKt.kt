@file:JvmName("VehicleInfoKt")

package com.lorvonix.biz.shortdistance.bridge.bean

/**
 * Compile-time constants, reached from Java as static fields of VehicleInfoKt.
 */
const val blue = "BLUE"

const val green = "GREEN"

const val yellow = "YELLOW"

const val yellow_green = "YELLOW_GREEN"
