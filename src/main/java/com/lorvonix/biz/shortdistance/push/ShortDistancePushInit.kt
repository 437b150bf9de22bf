package com.lorvonix.biz.shortdistance.push

/**
 * A push or long-connection handler that ShortDistancePushManager installs and removes.
 */
interface ShortDistancePushInit {
    fun register()

    fun unRegister()
}
