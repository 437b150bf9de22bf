/*
 * Draws a pull indicator from one percent value. setPercent clamps the value and invalidates, and
 * onDraw sizes the ring, stroke and arrow from the view's smaller side on every draw.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Pull indicator: a down arrow inside a ring that fills clockwise with the pull percent (0 to 1).
 */
class ArrowWithCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var percent = 0f
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#0154FE")
    }

    fun setPercent(percent: Float) {
        this.percent = percent.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        // Worked example: a 48 px view gives stroke 4 and radius 20, which keeps the stroke inside
        // the bounds. The shaft runs 10 px above and below the centre, and each head runs 5 px out
        // and 5 px up from the tip.
        val stroke = size / 12
        paint.strokeWidth = stroke
        val cx = width / 2f
        val cy = height / 2f
        val r = size / 2 - stroke
        rect.set(cx - r, cy - r, cx + r, cy + r)
        // Starts at -90°, the top, and sweeps clockwise; a percent of 0.25 draws a quarter ring.
        canvas.drawArc(rect, -90f, 360f * percent, false, paint)
        val half = r / 2
        canvas.drawLine(cx, cy - half, cx, cy + half, paint)
        canvas.drawLine(cx - half / 2, cy + half / 2, cx, cy + half, paint)
        canvas.drawLine(cx + half / 2, cy + half / 2, cx, cy + half, paint)
    }
}
