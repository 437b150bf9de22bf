/*
 * Navigation settings request: every option is a nullable Int or String defaulting to null, so an
 * instance can carry any subset of settings, with unset ones left null.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.setting.req

data class BridgeReqNavConfigureInfo(
    var navVoiceAnnouncements: Int? = null, // 播报模式
    var navCarHeavyLimit: Int? = null, // 设置限重
    var navVoiceControl: Int? = null,
    var navScreenControl: Int? = null,
    var navCarType: Int? = null, //车辆类型
    var navRouteStrategy: Int? = null, //路线偏好
    var navCarTrafficLimit: Int? = null,
    var navDayNightMode: Int? = null, //导航日夜模式
    var navVisualAngle: Int? = null, //导航视角
    var roadRescueTelephoneList: String? = null, //道路救援电话列表
)
