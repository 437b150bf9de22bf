/*
 * Builds an OrderReceivingGuidanceActivity intent from the roundId, isExternal and pushTime query
 * values, then passes it through SdCargoIntentBuilder.replacePackage.
 */
package com.lorvonix.biz.shortdistance.common.router.parser

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvonix.biz.shortdistance.biz.guidance.OrderReceivingGuidanceActivity
import com.lorvonix.biz.shortdistance.util.SdCargoIntentBuilder
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.scheme.SchemeParser

class ShortDistanceOrderReceivingGuidanceParser: SchemeParser {
    override fun parse(context: Context?, uri: Uri): Intent? {
        val roundId: String? = uri.getQueryParameter("roundId")
        // Defaults to true when absent; Android treats "false" or "0", in any case, as false.
        val isExternal: Boolean = uri.getBooleanQueryParameter("isExternal", true)
        val pushTime: String? = uri.getQueryParameter("pushTime")


        if (context != null){
            val startIntent = OrderReceivingGuidanceActivity.newInstance(context, roundId, isExternal, pushTime)
            return SdCargoIntentBuilder.replacePackage(startIntent)
        } else {
            Ymmlog.i("SDORGParser", "context is null")
        }

        // Reached only without a context, and returns an empty Intent rather than null.
        return Intent()
    }
}
