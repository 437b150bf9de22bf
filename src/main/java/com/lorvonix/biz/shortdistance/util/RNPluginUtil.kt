/*
 * Delivers the React Native service to a callback and loads its plugin first when needed. If the
 * plugin controller reports PLUGIN_YMM_RN as already loaded, the service lookup and the callback
 * run before getRNService returns. Otherwise loadPluginAsync is started, and the callback fires
 * later from its listener. Failure reaches onServiceGetFailed both when the service lookup returns
 * null and when loading fails. SimpleServiceCallBack lets a caller override only the method it
 * needs.
 */
package com.lorvonix.biz.shortdistance.util

import com.lorvonix.lib.commonbusiness.ymmbase.config.BuildConfigUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.ToastUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.plugin.service.IPluginController
import com.lorvonix.lib.rnservice.IRNService

object RNPluginUtil {
    const val PLUGIN_YMM_RN = "com.wlqq.phantom.plugin.ymm.rn"
    fun getRNService(callBack: ServiceCallBack) {
        val service = ApiManager.getImpl(IPluginController::class.java) as IPluginController
        if (service.hasLoadedPlugin(PLUGIN_YMM_RN)) {
            val rnService = ApiManager.getImpl(IRNService::class.java)
            if (rnService != null) {
                callBack.onServiceGet(rnService)
            } else {
                callBack.onServiceGetFailed("服务获取失败")
            }
        } else {
            val pluginCaller = ApiManager.getImpl(IPluginController::class.java) as IPluginController
            pluginCaller.loadPluginAsync(PLUGIN_YMM_RN, object : IPluginController.OnPluginLoadListener {
                override fun onLoadFinish(packageName: String?) {
                    // Load events for other packages are ignored, so this callback fires only for
                    // the RN plugin.
                    if (PLUGIN_YMM_RN == packageName) {
                        val irnService = ApiManager.getImpl(IRNService::class.java)
                        if (irnService != null) {
                            callBack.onServiceGet(irnService)
                        } else {
                            callBack.onServiceGetFailed("服务获取失败")
                        }
                    }
                }

                override fun onLoadFail(packageName: String?, reason: String?) {
                    Ymmlog.d("RNPluginUtil", "loadRNPlugin  load failed s=$packageName")
                    if (PLUGIN_YMM_RN == packageName) {
                        // Debug builds also show a toast; release builds only report the failure
                        // to the callback.
                        if (BuildConfigUtil.isDebug()) {
                            ToastUtil.showToast(ContextUtil.get(), "$packageName 插件加载失败")
                        }
                        callBack.onServiceGetFailed("$packageName 插件加载失败")
                    }
                }
            })
        }
    }

    /**
     * On the already-loaded path exactly one of these two methods runs per call; on the async path
     * one runs for each matching listener event.
     */
    interface ServiceCallBack {
        fun onServiceGet(rnService: IRNService)
        fun onServiceGetFailed(reason: String)
    }

    /**
     * No-op implementation of both methods, meant for subclassing.
     */
    class SimpleServiceCallBack : ServiceCallBack {
        override fun onServiceGet(rnService: IRNService) {}
        override fun onServiceGetFailed(reason: String) {}
    }
}
