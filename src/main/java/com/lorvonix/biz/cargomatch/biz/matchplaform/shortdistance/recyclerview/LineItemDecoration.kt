/*
 * Draws a thin divider across the bottom edge of every visible RecyclerView child, inset by a
 * margin on both sides. It uses a fixed-colour drawable and a single reused Rect. It draws in
 * onDrawOver, so the line is painted on top of the item content.
 */
package com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.util.ConvertUtil

import kotlin.math.roundToInt

internal class LineItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val mDivider: ColorDrawable
    private val mDividerWidth = ConvertUtil.dp2px(0.5f)
    private val mMargin = ConvertUtil.dp2px(16f)
    /**
     * This Rect is reused for every child on every frame, so drawing creates no new objects.
     */
    private val mBounds = Rect()

    init {
        mDivider = ColorDrawable(Color.parseColor("#EDEFF1"))
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing is drawn until a layout manager is attached.
        if (parent.layoutManager == null) {
            return
        }
        c.save()
        // Example: with no padding, a 1080 px wide list and an mMargin of 48 px, the line spans
        // from 48 to 1032.
        val left = parent.paddingLeft + mMargin
        val right = parent.width - parent.paddingRight - mMargin
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, mBounds)
            // divider sits at the bottom edge of each child, following its translation
            val bottom: Int = mBounds.bottom + child.translationY.roundToInt()
            // The line sits inside the child's bottom edge. For example, a bottom of 300 and a
            // width of 2 draw the line from 298 to 300.
            val top = bottom - mDividerWidth
            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(c)
        }
        c.restore()
    }

}
