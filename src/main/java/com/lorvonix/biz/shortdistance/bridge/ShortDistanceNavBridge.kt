package com.lorvonix.biz.shortdistance.bridge

import android.content.Context
import com.lorvonix.biz.shortdistance.util.BridgeApp
import com.lorvonix.lib.log.statistics.Ymmlog
import com.mb.lib.bridge.service.OnInvokeListener

/**
 * Module "shortdistance", business "navi": the navigation thumbnail and system URLs, handed on to
 * the nav module with the caller's parameters; the nav module's reply goes back unchanged.
 */
class ShortDistanceNavBridge {

    val business = "navi"

    data class ShowParms(
        var orderId: String? = null,
        var bizType: String? = null,
        var navFunctionType: Int? = null
    )

    data class Scheme(var urlString: String? = null)

    fun showNaviThumbnailView(context: Context, showParms: ShowParms?, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "showNaviThumbnailView $showParms")
        BridgeApp.ShortDistanceNav.showNaviThumbnailView(context, showParms, callback)
    }

    fun hideNaviThumbnailView(context: Context?, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "hideNaviThumbnailView")
        BridgeApp.ShortDistanceNav.hideNaviThumbnailView(context, callback)
    }

    fun openSystemURL(context: Context, scheme: Scheme?, callback: OnInvokeListener) {
        Ymmlog.i(TAG, "openSystemURL $scheme")
        BridgeApp.ShortDistanceNav.openSystemURL(context, scheme, callback)
    }

    companion object {
        const val TAG = "SDNavBridge"
    }
}
