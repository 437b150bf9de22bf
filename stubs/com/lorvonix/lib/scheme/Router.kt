// Stand-in for the host app's URI router (Router): ymm://<module>/<path> goes to the router that module delegated.
package com.lorvonix.lib.scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.mb.framework.MBModule
import java.util.Collections

object Router {
    private const val TAG = "Router"
    const val SCHEME = "ymm"

    /** URIs of pages in other parts of the host app (RN, flutter, web, main, ...): nothing starts, they are kept here. */
    @JvmField
    val hostRoutes: MutableList<Uri> = Collections.synchronizedList(ArrayList())

    /** The Intent the module's router gives for [uri]; null for host pages and unknown paths. */
    @JvmStatic
    fun route(context: Context?, uri: Uri): Intent? {
        val module = uri.authority
        val router = if (SCHEME == uri.scheme && module != null) MBModule.delegatedRouter(module) else null
        if (router == null) {
            Log.i(TAG, "host route $uri")
            hostRoutes.add(uri)
            return null
        }
        val intent = router.route(context, uri)
        Log.i(TAG, "route $uri -> $intent")
        return intent
    }
}
