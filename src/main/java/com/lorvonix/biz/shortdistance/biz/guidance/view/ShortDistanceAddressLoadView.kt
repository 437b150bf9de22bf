/*
 * Draws a static skeleton placeholder for the address list: five identical cards stacked
 * vertically on white. Each card is made of gray bars and a gray circle positioned with
 * ConstraintLayout. Everything is built in code from init, which first fills a dp-to-pixel cache
 * and then adds the cards, so the cache must be filled before any card is built. The bars are
 * chained by id (line1 → line2 → line3 → line4), so each card's height follows from the bar
 * heights and margins.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.lib.util.DensityUtil

class ShortDistanceAddressLoadView : LinearLayout {

    val colorGray = Color.parseColor("#F4F5F7")
    val colorWhite = Color.parseColor("#d8d8d8")
    /**
     * Maps each dp value in list to its pixel size for this context, computed once so the card
     * dimensions below do not repeat the conversion.
     */
    private val sparseArray = SparseArray<Int>()

    /**
     * The dp sizes pre-converted into sparseArray during init.
     */
    @Suppress("PrivatePropertyName")
    private val list = listOf(3, 7, 9, 10, 13, 14, 16,
        17, 21, 22, 24, 30, 43, 82, 126, 326)

    constructor(context: Context?): super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        setBackgroundColor(Color.WHITE)
        list.forEach {
            sparseArray.put(it, DensityUtil.dip2px(context, it.toFloat()))
        }
        orientation = VERTICAL
        (1 .. 5).forEach {
            addView(getCardItemLayout(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Builds one card. Its height comes from the left column of bars: 16 top margin + 22 + 7 + 13
     * + 9 + 13 + 10 + 21 + 16 bottom margin = 127 dp.
     */
    private fun getCardItemLayout(): ConstraintLayout {
        return ConstraintLayout(context).apply {
            addView(getCardItemLine1(), ConstraintLayout.LayoutParams(
                getValueByDp(126),
                getValueByDp(22)
            ).apply {
                setMargins(getValueByDp(16), getValueByDp(16), 0, 0)
                topToTop = ConstraintSet.PARENT_ID
                leftToLeft = ConstraintSet.PARENT_ID
            })
            // A width of 0 with both left and right constraints stretches the bar between them.
            // The bar's width is therefore the card width minus the 16 dp left and 82 dp right
            // margins.
            addView(getCardItemLine2(), ConstraintLayout.LayoutParams(
                0,
                getValueByDp(13)
            ).apply {
                setMargins(
                    getValueByDp(16),
                    getValueByDp(7),
                    getValueByDp(82),
                    0
                )
                topToBottom = R.id.loading_line1
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
            })

            addView(getCardItemLine3(), ConstraintLayout.LayoutParams(
                0,
                getValueByDp(13)
            ).apply {
                setMargins(
                    getValueByDp(16),
                    getValueByDp(9),
                    getValueByDp(82),
                    0
                )
                topToBottom = R.id.loading_line2
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
            })

            addView(getCardItemLine4(), ConstraintLayout.LayoutParams(
                0,
                getValueByDp(21)
            ).apply {
                setMargins(
                    getValueByDp(16),
                    getValueByDp(10),
                    getValueByDp(43),
                    getValueByDp(16)
                )
                topToBottom = R.id.loading_line3
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            })

                // The 24 dp circle sits 17 dp below the top and 24 dp from the right edge. The tip
                // bar under it adds 3 + 14 dp, ending at 58 dp, well inside the 127 dp card.
                addView(getCardItemIcon(), ConstraintLayout.LayoutParams(
                    getValueByDp(24),
                    getValueByDp(24)
                ).apply {
                    setMargins(
                        getValueByDp(0),
                        getValueByDp(17),
                        getValueByDp(24),
                        getValueByDp(0)
                    )
                    topToTop = ConstraintSet.PARENT_ID
                    rightToRight = ConstraintSet.PARENT_ID
                })

                addView(getCardItemIconTip(), ConstraintLayout.LayoutParams(
                    getValueByDp(30),
                    getValueByDp(14)
                ).apply {
                    setMargins(
                        getValueByDp(0),
                        getValueByDp(3),
                        getValueByDp(21),
                        getValueByDp(0)
                    )
                    topToBottom = R.id.loading_icon
                    rightToRight = ConstraintSet.PARENT_ID
                })
        }
    }

    private fun getCardItemLine1(): View {
        return View(context).apply {
            id = R.id.loading_line1
            setBackgroundColor(colorGray)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    private fun getCardItemLine2(): View {
        return View(context).apply {
            id = R.id.loading_line2
            setBackgroundColor(colorGray)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    private fun getCardItemLine3(): View {
        return View(context).apply {
            id = R.id.loading_line3
            setBackgroundColor(colorGray)
        }
    }

    private fun getCardItemLine4(): View {
        return View(context).apply {
            id = R.id.loading_line4
            setBackgroundColor(colorGray)
        }
    }

    private fun getCardItemIcon(): View {
        return View(context).apply {
            id = R.id.loading_icon
            this.background = getCircleBackground()
        }
    }

    private fun getCardItemIconTip(): View {
        return View(context).apply {
            id = R.id.loading_icon_tip
            setBackgroundColor(colorGray)
        }
    }

    /**
     * A 24 dp corner radius on a 24 dp square is at least half the side, so the drawable renders
     * as a full circle.
     */
    private fun getCircleBackground() : GradientDrawable {
        return GradientDrawable().apply {
            setColor(colorGray)
            cornerRadius = getValueByDp(24).toFloat()
        }
    }

    /**
     * Returns the cached pixel size for a dp value from list. Any other value comes back unchanged
     * as a raw number; for example, getValueByDp(0) returns 0.
     */
    private fun getValueByDp(dp : Int) : Int = sparseArray.get(dp, dp)

}
