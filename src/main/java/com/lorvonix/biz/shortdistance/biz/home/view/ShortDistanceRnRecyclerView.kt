/*
 * A recycler view that follows every layout request with a posted measure and layout at its
 * current size and position.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class ShortDistanceRnRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun requestLayout() {
        // The posted runnable re-measures using the current width and height as EXACTLY specs,
        // then lays out at the unchanged left, top, right and bottom. Each call queues a separate
        // pass.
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
