package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Task progress bar: a grey rounded track filled in orange for start out of end.
 */
class NotificationCardProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var start = 0
    private var end = 0
    private val rect = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE9DD") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF5B00") }

    /**
     * An end of 0 or less shows an empty bar; start above end shows it full.
     */
    fun setProgress(start: Int, end: Int) {
        this.start = start
        this.end = end
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (end <= 0 || start <= 0) return
        rect.right = width * minOf(start, end).toFloat() / end
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}
