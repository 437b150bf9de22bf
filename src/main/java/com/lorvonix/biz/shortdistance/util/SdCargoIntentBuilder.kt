package com.lorvonix.biz.shortdistance.util

import android.content.Intent
import com.lorvonix.biz.shortdistance.common.router.parser.ShortDistanceParser

object SdCargoIntentBuilder {
    /**
     * Keeps the class name but moves it under the plugin package, as ShortDistanceParser does. An
     * intent with no explicit component is returned unchanged.
     */
    fun replacePackage(intent: Intent): Intent = ShortDistanceParser().replacePackage(intent)
}
