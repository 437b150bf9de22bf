// Stand-in for the host app's plug-in controller interface (IPluginController).
package com.lorvonix.lib.plugin.service

import android.content.Context

interface IPluginController {
    fun hasLoadedPlugin(packageName: String): Boolean

    fun loadPluginAsync(packageName: String, listener: OnPluginLoadListener)

    fun host2PluginContext(context: Context, packageName: String): Context

    interface OnPluginLoadListener {
        fun onLoadFinish(s: String?)
        fun onLoadFail(s: String?, s1: String?)
    }
}
