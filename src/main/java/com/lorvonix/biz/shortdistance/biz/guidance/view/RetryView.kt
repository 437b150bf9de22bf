/*
 * Draws an error prompt entirely in code. A gray message says the network is busy and to try again
 * later. Below it, an outlined "tap to retry" label acts as the button. Clicking the label calls
 * onClick, which runs whatever listener was last passed to setRetryClick.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvonix.lib.util.DensityUtil

class RetryView : LinearLayout {
    /**
     * Read at click time rather than captured in init, so the listener can be set, replaced or
     * cleared (null) at any point; while it is null a click does nothing.
     */
    private var retryListener: (() -> Unit)? = null

    constructor(context: Context?): super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    fun setRetryClick(listener: (() -> Unit)?) {
        retryListener = listener
    }

    private fun onClick() {
        retryListener?.invoke()
    }

    private fun init() {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(TextView(context).apply {
            text = "网络繁忙，请稍后再试"
            textSize = 15f
            setTextColor(Color.parseColor("#999999"))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // The 59 dp top margin pushes the message down from the top of this view; the retry
            // label then follows 19 dp below the message.
            setMargins(0, DensityUtil.dip2px(context, 59f), 0, 0)
            gravity = Gravity.CENTER_HORIZONTAL
        })
        addView(TextView(context).apply {
            text = "点击重试"
            textSize = 13f
            // Only a rounded 4 dp outline with a thin gray stroke is drawn around the label; no
            // fill colour is set on this drawable.
            background = GradientDrawable().apply {
                cornerRadius = DensityUtil.dip2px(context, 4f).toFloat()
                setStroke(DensityUtil.dip2px(context, 0.5f), Color.parseColor("#cccccc"))
            }
            setTextColor(Color.parseColor("#191F25"))
            setPadding(
                DensityUtil.dip2px(context, 24f),
                DensityUtil.dip2px(context, 5.5f),
                DensityUtil.dip2px(context, 24f),
                DensityUtil.dip2px(context, 6f)
            )
            setOnClickListener {
                onClick()
            }
        },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, DensityUtil.dip2px(context, 19f), 0, 0)
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }

}
