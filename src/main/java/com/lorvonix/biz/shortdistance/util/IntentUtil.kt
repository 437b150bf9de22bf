/*
 * Turns a URL string into an Intent and starts it. Network URLs are wrapped by UriFactory.web with
 * the first vararg as title, or an empty title when none is given. Any other string is parsed as a
 * plain Uri. Router.route resolves the Intent, and a missing activity is only logged.
 */
package com.lorvonix.biz.shortdistance.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.lorvonix.biz.scheme.UriFactory
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.scheme.Router

object IntentUtil {
    const val TAG = "IntentUtil"
    fun start(context:Context, url:String, vararg title:String){
        // An empty URL returns before any routing or logging happens.
        if (TextUtils.isEmpty(url)) return
        val uri = if (URLUtil.isNetworkUrl(url)) {
            UriFactory.web(url, if (title.isEmpty()) "" else title[0])
        } else {
            Uri.parse(url)
        }
        var intent = Router.route(context, uri)
        Ymmlog.d(TAG," start , url ===> $url")
        intent?.let {
            // With a context that is not an Activity, the routed intent is dropped and nothing is
            // started.
            if(context is Activity){
                try {
                    context.startActivity(it)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
