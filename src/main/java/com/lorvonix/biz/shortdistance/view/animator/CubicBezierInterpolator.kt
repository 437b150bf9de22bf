package com.lorvonix.biz.shortdistance.view.animator

import android.animation.TimeInterpolator
import android.view.animation.PathInterpolator

/**
 * Cubic Bézier timing curves.
 */
object CubicBezierInterpolator {
    /**
     * Starts fast and slows to the end: cubic-bezier(0, 0, 0.58, 1).
     */
    fun easeOut(): TimeInterpolator = PathInterpolator(0f, 0f, 0.58f, 1f)
}
