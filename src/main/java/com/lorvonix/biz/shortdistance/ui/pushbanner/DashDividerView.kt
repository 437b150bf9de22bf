/*
 * Draws one dashed line through the middle of the view, either horizontal or vertical. Style
 * attributes read in the constructor set the dash length, gap, thickness, color and orientation,
 * and these are baked into mPaint once. Changing the public fields afterwards does not rebuild the
 * paint. onSizeChanged caches the center coordinates that onDraw uses.
 */
package com.lorvonix.biz.shortdistance.ui.pushbanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lorvonix.biz.shortdistance.R

/**
 * DashDivider Xml or CodeCreator ,custom dash divider line
 */
class DashDividerView : View {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Without attrs, as when created from code, every field keeps its initial value of 0
        // before the paint is configured.
        if (context != null && attrs != null) {
            val typeArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.DashDividerView, 0, 0)
            try {
                // Missing attributes fall back to a 5px gap, 5px dash length, 3px thickness,
                // opaque black and horizontal orientation.
                dashGap =
                    typeArray.getDimensionPixelSize(R.styleable.DashDividerView_dashGap, 5)
                dashLength =
                    typeArray.getDimensionPixelSize(R.styleable.DashDividerView_dashLength, 5)
                dashThickness =
                    typeArray.getDimensionPixelSize(R.styleable.DashDividerView_dashThickness, 3)
                        .toFloat()
                color =
                    typeArray.getColor(R.styleable.DashDividerView_divider_line_color, 0xFF000000.toInt())
                orientation =
                    typeArray.getInt(R.styleable.DashDividerView_divider_orientation, ORIENTATION_HORIZONTAL)
            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                typeArray.recycle()
            }
        }
        mPaint.isAntiAlias = true
        mPaint.color = color
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = dashThickness
        // The intervals mean on for dashLength, then off for dashGap, starting at phase 0; with
        // the defaults that is 5px of dash then 5px of gap.
        mPaint.pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashGap.toFloat()), 0f)
    }

    val ORIENTATION_HORIZONTAL = 0
    val mPaint = Paint()
    var dashThickness = 0f
    var dashLength = 0
    var dashGap = 0
    var color = 0
    var centerY = 0f
    var centerX = 0f
    var orientation = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerY = 0.5f * height
        centerX = 0.5f * width
    }

    override fun onDraw(canvas: Canvas) {
        // Any orientation value other than 0 draws a vertical line through centerX.
        if (orientation == ORIENTATION_HORIZONTAL) {
            canvas.drawLine(0f, centerY, width.toFloat(), centerY, mPaint)
        } else {
            canvas.drawLine(centerX, 0f, centerX, height.toFloat(), mPaint)
        }
    }
}
