/*
 * Draws a divider between the rows of a RecyclerView. getItemOffsets reserves lineHeight below
 * each row that should have a line, and onDraw paints a rectangle into that gap. Both ask
 * hasLineBelow, so the reserved space and the drawn line always agree.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.recyclerview.itemdecoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.util.ConvertUtil

/**
 * A thin line between address rows, inset 16dp on both sides; none under the last row.
 */
class LineDivider : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = Color.parseColor("#EDEFF1")
    }
    private val margin = ConvertUtil.dp2px(16f)
    /**
     * If half a dp converts to 0 px, max keeps the line at least one pixel tall.
     */
    private val lineHeight = Math.max(1, ConvertUtil.dp2px(0.5f))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasLineBelow(parent.getChildAdapterPosition(view), state)) {
            outRect.bottom = lineHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = (parent.paddingLeft + margin).toFloat()
        val right = (parent.width - parent.paddingRight - margin).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasLineBelow(parent.getChildAdapterPosition(child), state)) {
                continue
            }
            // translationY is added so the line follows a row while it animates.
            val top = child.bottom + child.translationY
            c.drawRect(left, top, right, top + lineHeight, paint)
        }
    }

    private fun hasLineBelow(position: Int, state: RecyclerView.State): Boolean {
        // NO_POSITION covers a row that has no adapter position, such as one being removed. With 3
        // items, positions 0 and 1 get a line and 2 does not.
        return position != RecyclerView.NO_POSITION && position < state.itemCount - 1
    }
}
