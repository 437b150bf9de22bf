/*
 * A card layout that detects an upward swipe itself. It records Y on ACTION_DOWN and compares it
 * on ACTION_UP. If the finger rose by at least the system touch slop, it calls the listener and
 * consumes the event. Every other event, and any shorter or downward move, goes to the default
 * ConstraintLayout handling, so a click listener still fires.
 */
package com.lorvonix.biz.shortdistance.ui.pushbanner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 需要自己处理touchEvent事件
 */
class NormalPushCardView : ConstraintLayout {

    private var listener: onTouchToTopListener? = null


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private var touchSlop: Int = 0

    private fun init() {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    fun setOnTouchToTopListener(listener: onTouchToTopListener) {
        this.listener = listener
    }

    private var lastY: Float = 0f


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y;
            }
            MotionEvent.ACTION_UP -> {
                // Y grows downward, so a positive difference means an upward move: down at 300 and
                // up at 280 with a slop of 16 gives 20, which triggers the listener.
                if (lastY - event.y >= touchSlop) {
                    listener?.onTouchToTop()
                    // Returning here skips the default handling, so a swipe is never also reported
                    // as a click.
                    return true
                }
            }
        }

        return super.onTouchEvent(event)
    }


    interface onTouchToTopListener {
        fun onTouchToTop()
    }

}
