/*
 * Resolves list-type scheme paths in one of two ways. If the main tab service reports a tab
 * position for the short-distance list fragment, it routes to the main screen at that tab index.
 * Otherwise it opens ShortDistanceListActivity, with its component moved to the plugin package.
 */
package com.lorvonix.biz.shortdistance.common.router.parser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvonix.biz.maintab.MaintabService
import com.lorvonix.biz.shortdistance.biz.list.ShortDistanceListActivity
import com.lorvonix.biz.shortdistance.util.PluginUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.scheme.SchemeParser

class ShortDistanceParser : SchemeParser {
    override fun parse(context: Context?, uri: Uri): Intent? {
        // isTab is only logged and never changes the result.
        val isTab = uri.getQueryParameter("isTab")
        val newSubscribePos =
            ApiManager.getImpl(MaintabService::class.java).getMainTabPos(
                "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService",
                "getListFragment"
            )
        Ymmlog.i("ShortDistanceParser", "parse isTab:$isTab,newSubscribePos:$newSubscribePos")
        if (newSubscribePos > -1 && context != null) {
            // 如果找到
            val newUri = Uri.Builder().scheme("ymm").authority("main").path("main")
                .appendQueryParameter("index", newSubscribePos.toString()).build()
            return Router.route(context, newUri)
        } else {
            if (context != null){
                val startIntent = ShortDistanceListActivity.newInstance(context)
                return replacePackage(startIntent)
            } else {
                Ymmlog.i("ShortDistanceParser", "context is null")
            }
            // Reached only when context is null, and returns an empty Intent rather than null.
            return Intent()
        }
    }

    /**
     * Keeps the class name but sets the package to PluginUtil.getPackageName(); intents without a
     * component are returned unchanged.
     */
    fun replacePackage(intent: Intent): Intent {
        val component = intent.component
        if (component != null) {
            intent.component = ComponentName(PluginUtil.getPackageName(), component.className)
        }
        return intent
    }
}
