/*
 * Passes nav settings and vehicle info calls on to BridgeApp.ShortDistanceNav and logs each one
 * with the source this bridge was built with. The replies to getConfiguration and getVehicleInfo
 * are parsed into their response types and serialised again before reaching the callback, so only
 * fields those types declare reach the caller. updateConfiguration passes its callback straight
 * through, so its reply arrives as the nav module sent it.
 */
package com.lorvonix.biz.shortdistance.bridge

import com.google.gson.Gson
import com.lorvonix.biz.shortdistance.bridge.bean.setting.req.BridgeReqNavConfigureInfo
import com.lorvonix.biz.shortdistance.util.BridgeApp
import com.lorvonix.lib.log.statistics.Ymmlog
import com.mb.lib.bridge.service.OnInvokeListener

/**
 * Module "shortdistance", business "navi": the nav module's settings and vehicle info for the
 * caller named by source. Replies come back in ConfigurationRes / VehicleInfoRes.
 */
class NavSettingBridge(private val source: String) {

    val business = "navi"

    fun getConfiguration(callback: OnInvokeListener) {
        Ymmlog.i(TAG, "$source getConfiguration")
        BridgeApp.ShortDistanceNav.getConfiguration { success, result ->
            val res = Gson().fromJson(result, BridgeApp.ShortDistanceNav.ConfigurationRes::class.java)
            callback.onInvoke(success, Gson().toJson(res))
        }
    }

    fun updateConfiguration(req: BridgeReqNavConfigureInfo, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "$source updateConfiguration $req")
        // Request and callback go on unchanged; the success flag and result come straight from the
        // nav module.
        BridgeApp.ShortDistanceNav.updateConfiguration(req, callback)
    }

    fun getVehicleInfo(callback: OnInvokeListener) {
        Ymmlog.i(TAG, "$source getVehicleInfo")
        BridgeApp.ShortDistanceNav.getVehicleInfo { success, result ->
            val res = Gson().fromJson(result, BridgeApp.ShortDistanceNav.VehicleInfoRes::class.java)
            callback.onInvoke(success, Gson().toJson(res))
        }
    }

    companion object {
        const val TAG = "SDNavSettingBridge"
    }
}
