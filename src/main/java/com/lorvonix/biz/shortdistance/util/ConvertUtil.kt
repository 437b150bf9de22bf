/*
 * Converts dp values to pixels using the application's display density.
 */
package com.lorvonix.biz.shortdistance.util

object ConvertUtil {
    fun dp2px(dpValue: Float): Int {
        val scale: Float = ShortDistanceContextUtil.get().getResources().displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }
}
