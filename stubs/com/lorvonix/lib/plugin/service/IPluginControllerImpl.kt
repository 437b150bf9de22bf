// Stand-in for the host app's plug-in controller: plug-ins in `loaded` count as loaded; loading any other one fails.
package com.lorvonix.lib.plugin.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class IPluginControllerImpl : IPluginController {

    /** Loaded plug-ins: the RN plug-in and this plug-in are part of the host here. */
    private val loaded = setOf(RN_PLUGIN, SHORT_DISTANCE_PLUGIN)

    override fun hasLoadedPlugin(packageName: String): Boolean = packageName in loaded

    /** Reports (on the main thread) whether the plug-in is loaded. */
    override fun loadPluginAsync(packageName: String, listener: IPluginController.OnPluginLoadListener) {
        Handler(Looper.getMainLooper()).post {
            if (packageName in loaded) {
                listener.onLoadFinish(packageName)
            } else {
                Log.w("PluginController", "$packageName is not installed")
                listener.onLoadFail(packageName, "not installed")
            }
        }
    }

    /** Plug-in and host share resources here, so the plug-in context is the context itself. */
    override fun host2PluginContext(context: Context, packageName: String): Context = context

    companion object {
        const val RN_PLUGIN = "com.wlqq.phantom.plugin.ymm.rn"
        const val SHORT_DISTANCE_PLUGIN = "com.wlqq.phantom.plugin.shortdistance"
    }
}
