/*
 * Transparent rounded drawable drawn only as a stroke of fixed width; the stroke starts at one
 * fixed color, reset() applies another, and updateStrokeColor() sets any color.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.layout

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

class BlueBackgroundDrawable(val radius: Float, val width: Int) : GradientDrawable() {
    init {
        setColor(Color.TRANSPARENT)
        cornerRadius = radius
        setStroke(width, Color.parseColor("#ffffff"))
    }

    fun reset() {
        setStroke(width, Color.parseColor("#d8e6fc"))
    }

    fun updateStrokeColor(color:Int) {
        setStroke(width, color)
    }
}
