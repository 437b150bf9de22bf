/*
 * Shows a tip message inside a vertical linear layout with a rounded, partly transparent
 * background, and exposes the message's TextView.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R

class ToastTipInfoView : LinearLayout {

    /**
     * Each of the three constructors sets this field after repeating the same setup, so any change
     * to the background or layout must be made in all three.
     */
    val text: TextView

    constructor(context: Context?) : super(context) {
        val gradientDrawable = GradientDrawable()
        // The eight-digit form puts alpha first, so cc (204 of 255) makes the fill about 80%
        // opaque. cornerRadius is in pixels, so the rounding does not scale with density.
        gradientDrawable.setColor(Color.parseColor("#cc41485D"))
        gradientDrawable.cornerRadius = 15F
        background = gradientDrawable
        orientation = VERTICAL
        // attachToRoot true adds the inflated views to this layout and returns this view, so
        // findViewById on root finds the tip.
        val root = LayoutInflater.from(getContext())
            .inflate(R.layout.view_short_distance_toast_tip, this, true)
        text = root.findViewById(R.id.tip)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.parseColor("#cc41485D"))
        gradientDrawable.cornerRadius = 15F
        background = gradientDrawable
        orientation = VERTICAL
        val root = LayoutInflater.from(getContext())
            .inflate(R.layout.view_short_distance_toast_tip, this, true)
        text = root.findViewById(R.id.tip)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.parseColor("#cc41485D"))
        gradientDrawable.cornerRadius = 15F
        background = gradientDrawable
        orientation = VERTICAL
        val root = LayoutInflater.from(getContext())
            .inflate(R.layout.view_short_distance_toast_tip, this, true)
        text = root.findViewById(R.id.tip)
    }

    fun setText(tip: String) {
        text.text = tip
    }

}
