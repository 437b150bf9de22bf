package com.lorvonix.biz.shortdistance.biz.home.service

import com.lorvonix.lib.log.statistics.Ymmlog
import com.wlqq.phantom.communication.CommunicationServiceManager

/**
 * Hands the listen status and pushed short-distance cargos on to the cargo-match plug-in through
 * its phantom service. When that plug-in is not there, nothing is handed on.
 */
object CargoMatchPluginService {
    const val SERVICE_NAME = "com.wlqq.phantom.plugin.cargomatch/CargoMatchService"
    private const val TAG = "CargoMatchPluginService"

    fun updateListenStatus(status: Boolean) {
        call("updateListenStatus", status)
    }

    fun transferShortDistancePush(cargoId: Long) {
        call("transferShortDistancePush", cargoId)
    }

    private fun call(method: String, arg: Any) {
        try {
            val service = CommunicationServiceManager.getService(SERVICE_NAME)
            Ymmlog.i(TAG, "$method:$arg service:$service")
            service?.call(method, arg)
        } catch (t: Throwable) {
            Ymmlog.e(TAG, "$method failed:${t.message}")
        }
    }
}
