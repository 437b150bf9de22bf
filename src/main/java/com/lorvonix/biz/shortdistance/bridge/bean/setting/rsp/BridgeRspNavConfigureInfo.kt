/*
 * Mutable holder for navigation settings carried in a bridge response: nine integer settings, each
 * defaulting to 0, and a nullable string for the road rescue telephone list, defaulting to null.
 * Every field has a default, so an instance can be built with no arguments.
 */
package com.lorvonix.biz.shortdistance.bridge.bean.setting.rsp

data class BridgeRspNavConfigureInfo(
        /**
         * "语音播报"
         */
        var navVoiceAnnouncements: Int = 0,
        /**
         * "车型限重"
         */
        var navCarHeavyLimit: Int = 0,
        /**
         * "语音控制"
         */
        var navVoiceControl: Int = 0,
        /**
         * "屏幕常亮"
         */
        var navScreenControl: Int = 0,
        /**
         * "车型设置"
         */
        var navCarType: Int = 0,
        /**
         * "路线偏好"
         */
        var navRouteStrategy: Int = 0,
        /**
         * "车辆限行"
         */
        var navCarTrafficLimit: Int = 0,
        /**
         * "昼夜模式"
         */
        var navDayNightMode: Int = 0,
        /**
         * "视觉角度"
         */
        var navVisualAngle: Int = 0,
        /**
         * 道路救援电话
         */
        var roadRescueTelephoneList: String? = null,
)
