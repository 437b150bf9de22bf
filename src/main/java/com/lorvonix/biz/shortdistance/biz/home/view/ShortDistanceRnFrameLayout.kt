/*
 * A frame layout that follows every layout request with a posted exact measure and layout of its
 * children at its current bounds.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ShortDistanceRnFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun requestLayout() {
        // The width and height go in as EXACTLY specs, so this view keeps its size while its
        // children are remeasured. Every call queues another runnable.
        super.requestLayout()
        // Measure and lay out again with the current bounds
        post {
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            layout(left, top, right, bottom)
        }
    }
}
