package com.lorvonix.biz.shortdistance.util

import android.app.Activity
import android.content.Context
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.plugin.service.IPluginController

object PluginUtil {
    /**
     * The plug-in's own package, as named by ShortDistanceViewService's phantom service name.
     */
    private const val PACKAGE_NAME = "com.wlqq.phantom.plugin.shortdistance"

    fun getPackageName(): String = PACKAGE_NAME

    /**
     * An Activity handed over by the host is mapped to the plug-in context, so views inflated with
     * it resolve the plug-in's resources. Any other context is used as given.
     */
    fun getPluginContext(context: Context): Context? =
        if (context is Activity) {
            ApiManager.getImpl(IPluginController::class.java).host2PluginContext(context, PACKAGE_NAME)
        } else {
            context
        }
}
