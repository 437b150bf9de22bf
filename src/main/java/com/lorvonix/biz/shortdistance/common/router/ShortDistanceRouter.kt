/*
 * Registers scheme parsers by path key for the short-distance module, then adds a navigation
 * filter that can redirect some shortdistance requests before a parser handles them. Both
 * nearbycargo and listen use separate ShortDistanceParser instances. The shortpushedcargoes key
 * uses an inline parser that ignores the uri.
 */
package com.lorvonix.biz.shortdistance.common.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.manbang.biz.router.habit.MBModularRouter
import com.lorvonix.biz.shortdistance.biz.list.ShortDistanceListActivity
import com.lorvonix.biz.shortdistance.common.router.filter.ShortDistanceNavFilter
import com.lorvonix.biz.shortdistance.common.router.parser.ShortDistanceOrderReceivingGuidanceParser
import com.lorvonix.biz.shortdistance.common.router.parser.ShortDistanceParser
import com.lorvonix.biz.shortdistance.common.router.parser.ShortDistanceScanParser
import com.lorvonix.biz.shortdistance.util.SdCargoIntentBuilder
import com.lorvonix.lib.scheme.SchemeParser

/**
 * 路由入口
 *
 */
class ShortDistanceRouter : MBModularRouter() {

    init {
        initCommon()
        // The filter redirects only known shortdistance paths and hands every other request to the
        // rest of the chain.
        addFilter(ShortDistanceNavFilter())
    }

    private fun initCommon() {
        register("nearbycargo", ShortDistanceParser())
        register("listen", ShortDistanceParser())
        register("ordertesting", ShortDistanceScanParser())
        register("orderreceivingguidance", ShortDistanceOrderReceivingGuidanceParser())
        register(
            "shortpushedcargoes",
            object : SchemeParser {
                // Builds the ShortDistanceListActivity intent whatever the uri holds, then passes
                // it through SdCargoIntentBuilder.replacePackage.
                override fun parse(context: Context, uri: Uri): Intent {
                    return SdCargoIntentBuilder.replacePackage(ShortDistanceListActivity.newInstance(context))
                }

            }
        )
    }
}
