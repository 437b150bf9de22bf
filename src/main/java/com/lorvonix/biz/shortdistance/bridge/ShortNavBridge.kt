package com.lorvonix.biz.shortdistance.bridge

import com.google.gson.Gson
import com.lorvonix.biz.shortdistance.bridge.bean.nav.req.BridgeReqNavIndependent
import com.lorvonix.biz.shortdistance.bridge.bean.nav.req.BridgeReqSwitchRoute
import com.lorvonix.biz.shortdistance.util.BridgeApp
import com.lorvonix.lib.log.statistics.Ymmlog
import com.mb.lib.bridge.service.OnInvokeListener

/**
 * Module "shortdistance", business "navi": route calculation and route switch by the nav module
 * for the caller named by source. A calculation's reply comes back in IndependentCalculateRouteRes.
 */
class ShortNavBridge(private val source: String) {

    val business = "navi"

    fun independentCalculateRoute(req: BridgeReqNavIndependent?, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "$source independentCalculateRoute $req")
        BridgeApp.ShortDistanceNav.independentCalculateRoute(req) { success, result ->
            val res = Gson().fromJson(result, BridgeApp.ShortDistanceNav.IndependentCalculateRouteRes::class.java)
            callback.onInvoke(success, Gson().toJson(res))
        }
    }

    fun switchIndependentRoute(req: BridgeReqSwitchRoute?, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "$source switchIndependentRoute $req")
        BridgeApp.ShortDistanceNav.switchIndependentRoute(req, callback)
    }

    companion object {
        const val TAG = "SDShortNavBridge"
    }
}
