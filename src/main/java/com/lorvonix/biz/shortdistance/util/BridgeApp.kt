/*
 * Builds request maps for a short-distance navigation bridge and hands them to a bridge service.
 * Each method of ShortDistanceNav fills an arg map with the fixed module "nav", the business
 * "navi" and its own method name. Methods that take arguments also add a params map, copied field
 * by field from a request object. It then passes arg, a Context or null, and an OnInvokeListener
 * to the service that getBridgeService() yields. No method returns a value, so any reply can only
 * come back through that listener. The three data classes pair a code, a typed data payload and a
 * reason for route, vehicle and configuration results.
 */
package com.lorvonix.biz.shortdistance.util

import android.content.Context
import com.mb.lib.bridge.service.OnInvokeListener
import com.lorvonix.biz.shortdistance.bridge.ShortDistanceNavBridge
import com.lorvonix.biz.shortdistance.bridge.bean.nav.req.BridgeReqNavIndependent
import com.lorvonix.biz.shortdistance.bridge.bean.nav.req.BridgeReqSwitchRoute
import com.lorvonix.biz.shortdistance.bridge.bean.nav.rsp.BridgeRspNavIndependent
import com.lorvonix.biz.shortdistance.bridge.bean.setting.req.BridgeReqNavConfigureInfo
import com.lorvonix.biz.shortdistance.bridge.bean.setting.rsp.BridgeRspNavConfigureInfo
import com.lorvonix.biz.shortdistance.bridge.bean.setting.rsp.BridgeRspVehicleInfo

/**
 * Has no members of its own; it only groups the module names and the nested ShortDistanceNav.
 */
class BridgeApp {
    companion object {
        private const val MODULE_APP = "app"
        private const val MODULE_SHORT_DISTANCE_NAV = "nav"

    }

    class ShortDistanceNav {

        companion object {
            private const val BUSINESS_NAVI = "navi"
            const val MB_TN_DRIVE_REPORT_UPLOADED = "MBTNDriveReportUploaded"


            @JvmStatic
            @JvmOverloads
            fun showNaviThumbnailView(
                context: Context, showParms: ShortDistanceNavBridge.ShowParms?,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val params: MutableMap<String, Any?> = HashMap()
                params["orderId"] = showParms?.orderId
                params["bizType"] = showParms?.bizType
                params["navFunctionType"] = showParms?.navFunctionType
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "showNaviThumbnailView"
                arg["params"] = params
                val service = getBridgeService()
                // Because of the safe call, a null service drops the request silently and callback
                // is never invoked, so callers must not wait on it.
                service?.invoke(context, arg, callback)
            }

            /**
             * Sends no params entry at all, only module, business and method. A null context is
             * passed through unchanged.
             */
            @JvmStatic
            @JvmOverloads
            fun hideNaviThumbnailView(
                context: Context?,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "hideNaviThumbnailView"
                val service = getBridgeService()
                service?.invoke(context, arg, callback)
            }

            @JvmStatic
            @JvmOverloads
            fun openSystemURL(
                context: Context,
                scheme: ShortDistanceNavBridge.Scheme?,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val params: MutableMap<String, Any?> = HashMap()
                // A null scheme still sends the urlString key, with a null value. The string is
                // not checked here before it is handed on.
                params["urlString"] = scheme?.urlString
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "openSystemURL"
                arg["params"] = params
                val service = getBridgeService()
                service?.invoke(context, arg, callback)
            }

            /**
             * Unlike the route calls, req cannot be null here, so each of the ten settings is read
             * directly. A null field inside req is still forwarded as a null value. Context is
             * passed as null.
             */
            @JvmStatic
            @JvmOverloads
            fun updateConfiguration(
                req: BridgeReqNavConfigureInfo,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val params: MutableMap<String, Any?> = HashMap()
                params["navVoiceAnnouncements"] = req.navVoiceAnnouncements
                params["navCarHeavyLimit"] = req.navCarHeavyLimit
                params["navVoiceControl"] = req.navVoiceControl
                params["navScreenControl"] = req.navScreenControl
                params["navCarType"] = req.navCarType
                params["navRouteStrategy"] = req.navRouteStrategy
                params["navCarTrafficLimit"] = req.navCarTrafficLimit
                params["navDayNightMode"] = req.navDayNightMode
                params["navVisualAngle"] = req.navVisualAngle
                params["roadRescueTelephoneList"] = req.roadRescueTelephoneList
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "updateConfiguration"
                arg["params"] = params
                val service = getBridgeService()
                service?.invoke(null, arg, callback)
            }

            /**
             * A query with no params, so any configuration can only arrive through callback.
             * ConfigurationRes below has the matching code, data and reason shape.
             */
            @JvmStatic
            @JvmOverloads
            fun getConfiguration(
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "getConfiguration"
                val service = getBridgeService()
                service?.invoke(null, arg, callback)
            }

            /**
             * Same shape as getConfiguration: no params and a null Context. VehicleInfoRes matches
             * its code, data and reason result.
             */
            @JvmStatic
            @JvmOverloads
            fun getVehicleInfo(
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "getVehicleInfo"
                val service = getBridgeService()
                service?.invoke(null, arg, callback)
            }


            /**
             * With a null req, all eight keys are still sent, each as null. multipleRoute,
             * isETARestriction and isLoadIgnore are forwarded as is, without defaults.
             */
            @JvmStatic
            @JvmOverloads
            fun independentCalculateRoute(
                req: BridgeReqNavIndependent?,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val params: MutableMap<String, Any?> = HashMap()
                params["startPOI"] = req?.startPOI
                params["wayPOIs"] = req?.wayPOIs
                params["endPOI"] = req?.endPOI
                // The key is spelled vehichle, the same as the request property. Changing either
                // one alters the map the service receives.
                params["vehichle"] = req?.vehichle
                params["strategy"] = req?.strategy
                params["multipleRoute"] = req?.multipleRoute
                params["isETARestriction"] = req?.isETARestriction
                params["isLoadIgnore"] = req?.isLoadIgnore
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "independentCalculateRoute"
                arg["params"] = params
                val service = getBridgeService()
                service?.invoke(null, arg, callback)
            }

            /**
             * Both routeUID and routeGroupTag are forwarded even when req or either field is null.
             * The service gets the pair exactly as given.
             */
            @JvmStatic
            @JvmOverloads
            fun switchIndependentRoute(
                req: BridgeReqSwitchRoute?,
                callback: OnInvokeListener = OnInvokeListener { success, result -> }
            ) {
                val params: MutableMap<String, Any?> = HashMap()
                params["routeUID"] = req?.routeUID
                params["routeGroupTag"] = req?.routeGroupTag
                val arg: MutableMap<String, Any> = HashMap()
                arg["module"] = MODULE_SHORT_DISTANCE_NAV
                arg["business"] = BUSINESS_NAVI
                arg["method"] = "switchIndependentRoute"
                arg["params"] = params
                val service = getBridgeService()
                service?.invoke(null, arg, callback)
            }

        }

        /**
         * Result holder whose code starts at 0 rather than null, so a fresh instance reads as code
         * 0 with no data and no reason. All fields are var so they can be filled after
         * construction.
         */
        data class IndependentCalculateRouteRes(
            var code: Int? = 0,
            var data: BridgeRspNavIndependent? = null,
            var reason: String? = null
        )

        /**
         * Same code, data and reason layout as IndependentCalculateRouteRes, carrying
         * BridgeRspVehicleInfo as data.
         */
        data class VehicleInfoRes(
            var code: Int? = 0,
            var data: BridgeRspVehicleInfo? = null,
            var reason: String? = null
        )

        /**
         * Same layout again, carrying BridgeRspNavConfigureInfo as data. A default instance holds
         * code 0 and nulls.
         */
        data class ConfigurationRes(
            var code: Int? = 0,
            var data: BridgeRspNavConfigureInfo? = null,
            var reason: String? = null
        )


    }

}
