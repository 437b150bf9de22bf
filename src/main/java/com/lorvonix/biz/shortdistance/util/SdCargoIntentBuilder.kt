package com.lorvonix.biz.shortdistance.util

import android.content.ComponentName
import android.content.Intent

object SdCargoIntentBuilder {
    /**
     * Keeps the class name but moves it under the plugin package. An intent with no explicit
     * component is returned unchanged.
     */
    fun replacePackage(intent: Intent): Intent {
        val component = intent.component
        if (component != null) {
            intent.component = ComponentName(PluginUtil.getPackageName(), component.className)
        }
        return intent
    }
}
