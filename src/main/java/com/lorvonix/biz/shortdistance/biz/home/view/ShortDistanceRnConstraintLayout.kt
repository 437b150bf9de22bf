/*
 * A constraint layout that follows every layout request with its own measure and layout pass,
 * fixed at its present size.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ShortDistanceRnConstraintLayout : ConstraintLayout {
    private var widthMeasureSpec: Int = 0
    private var heightMeasureSpec: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun requestLayout() {
        // The posted pass runs after the current message. Its EXACTLY specs hold the view's own
        // size at its current width and height, so only the children are re-measured and moved.
        // Each request posts one more pass.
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
