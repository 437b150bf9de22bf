/*
 * Shows a notice pill with a rounded dark background, a 12sp white text label reading "有新货源更新" and
 * a 13dp arrow icon, both centered vertically. Every property is set in the constructor, and no
 * method in the class changes it afterward.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.lib.util.DensityUtil

class ShortDistanceNewCargoTipView : LinearLayout {

    private val bg = GradientDrawable()
    private val text: TextView
    private val image:ImageView

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {

        // The leading cc in the ARGB string is the alpha channel, so the background is partly
        // translucent. A 20dp corner radius rounds its ends.
        bg.setColor(Color.parseColor("#cc41485D"))
        bg.cornerRadius = DensityUtil.dip2px(context,20f).toFloat()

        background = bg
        // 9.5dp is converted to pixels by dip2px and applied as padding on all four sides.
        val dp95 = DensityUtil.dip2px(context,9.5f)
        setPadding(dp95,dp95,dp95,dp95)

        orientation = HORIZONTAL

        text = TextView(context)
        text.text = "有新货源更新"
        text.setTextSize(12f)
        text.setTextColor(Color.WHITE)

        image = ImageView(context)
        image.setImageResource(R.drawable.ic_new_cargo_arrow_up)

        addView(text, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        })

        addView(image, LayoutParams(
            DensityUtil.dip2px(context, 13f),
            DensityUtil.dip2px(context, 13f)
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        })

    }
}
