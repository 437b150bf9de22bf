// Stand-in for the host app's spm helper (SpmUtil): joins page, region and element into an spm string.
package com.lorvonix.lib.tracker.service.pub

object SpmUtil {
    @JvmStatic
    fun spm(page: String?, region: String?, element: String?): String = "$page.$region.$element"
}
