package com.lorvonix.biz.shortdistance.constant

// 上报定位时的场景值
object LocateSceneConstants {
    //短途信息流
    const val SHORT_BROADCAST = "cargo_short_broadcast"
}
