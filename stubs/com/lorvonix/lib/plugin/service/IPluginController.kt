// Stand-in for the host app's plug-in controller interface (IPluginController).
package com.lorvonix.lib.plugin.service

import android.content.Context

interface IPluginController {
    fun hasLoadedPlugin(packageName: String): Boolean

    fun loadPluginAsync(packageName: String, listener: OnPluginLoadListener)

    fun host2PluginContext(context: Context, packageName: String): Context

    interface OnPluginLoadListener {
        fun onLoadFinish(packageName: String?)
        fun onLoadFail(packageName: String?, reason: String?)
    }
}
