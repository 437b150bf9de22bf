/*
 * Formats the device's current time as a string to the second, using a fixed pattern and the
 * Chinese locale.
 */
package com.lorvonix.biz.shortdistance.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    /**
     * The device's current local time, e.g. "2024-05-01 13:05:09".
     */
    fun getCurrentDateTime(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
}
