/*
 * Maps the order-scan path to OrderScanActivity's intent, ignoring the uri and passing the intent
 * through SdCargoIntentBuilder.replacePackage.
 */
package com.lorvonix.biz.shortdistance.common.router.parser

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorvonix.biz.shortdistance.biz.orderscan.OrderScanActivity
import com.lorvonix.biz.shortdistance.util.SdCargoIntentBuilder
import com.lorvonix.lib.scheme.SchemeParser

/**
 * 开启扫码
 */
class ShortDistanceScanParser : SchemeParser {
    override fun parse(context: Context?, uri: Uri): Intent? {
        // The context is passed on even when it is null.
        return SdCargoIntentBuilder.replacePackage(OrderScanActivity.buildIntent(context))
    }
}
