// Stand-in for the host app's per-module router (MBModularRouter): filters, then the parser registered for the path.
package com.manbang.biz.router.habit

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.scheme.SchemeParser
import com.lorvonix.lib.xavier.Filter
import com.lorvonix.lib.xavier.FilterChain
import com.lorvonix.lib.xavier.RouterRequest
import com.lorvonix.lib.xavier.RouterResponse

open class MBModularRouter {

    private val parsers = LinkedHashMap<String, SchemeParser>()
    private val filters = ArrayList<Filter>()

    fun register(path: String, parser: SchemeParser) {
        parsers[path] = parser
    }

    fun addFilter(filter: Filter) {
        filters.add(filter)
    }

    /**
     * Runs the filters in order; a redirect is routed again from the start. When every filter passed
     * the request on, the parser registered for the URI's path gives the Intent (null when none is).
     */
    open fun route(context: Context?, uri: Uri): Intent? {
        val request = RouterRequest(uri)
        val response = RouterResponse()
        val chain = Chain()
        chain.doFilter(request, response)
        response.redirect?.let { return Router.route(context, it) }
        if (!chain.passed) {
            return null
        }
        val path = uri.path?.removePrefix("/") ?: ""
        return parsers[path]?.parse(context, uri)
    }

    private inner class Chain : FilterChain {
        private var index = 0
        var passed = false

        override fun doFilter(request: RouterRequest, response: RouterResponse) {
            if (index < filters.size) {
                filters[index++].doFilter(request, response, this)
            } else {
                passed = true
            }
        }
    }
}
