/*
 * Builds a loading skeleton in code: one top row of five icon-and-title placeholders, then six
 * fixed-height card outlines made of plain colored rectangles. Construction first converts each dp
 * value in the list to pixels and stores it in the sparse array. Most builders then read sizes
 * through getValueByDp, so a size not in the list is used as a raw pixel count. The overridden
 * requestLayout also posts an extra exact measure and layout pass at the current bounds after
 * every layout request.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.lib.util.DensityUtil

class ShortDistanceLoadingLayout : LinearLayout {

    private val colorGray = Color.parseColor("#f5f5f5")

    private val colorWhite = Color.parseColor("#ffffff")

    /**
     * These are the dp values that init converts to pixels. Any value passed to getValueByDp must
     * appear here to be scaled; otherwise it is used unchanged as pixels.
     */
    private val list = listOf(4, 5, 9, 10, 12, 13, 14, 16, 20, 21, 22, 24, 25, 54, 75, 110, 115, 168, 208)
    /**
     * Maps each listed dp value to its pixel size. It is filled once in init, before any child
     * view is built.
     */
    private val sparseArray = SparseArray<Int>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        // Runs after the superclass constructor, so the context is available for dp conversion and
        // for creating the child views.
        init()
    }

    /** 请求布局后再按当前尺寸重新测量并布局一次 */
    override fun requestLayout() {
        super.requestLayout()
        // The deferred pass re-measures with EXACTLY specs at the current width and height, then
        // lays out at the current bounds. If it runs before the first layout, these values are
        // zero.
        post {
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            layout(left, top, right, bottom)
        }
    }

    private fun getValueByDp(dp: Int): Int {
        // Returns the precomputed pixels for a listed dp value. An unlisted value falls back to
        // itself, so getValueByDp(7) gives 7 pixels, not 7dp.
        return sparseArray.get(dp, dp)
    }


    /*** 预先换算尺寸并构建骨架布局 */
    private fun init() {
        // Must run before the builders below, because they read their sizes from the sparse array.
        list.forEach {
            sparseArray.put(it, DensityUtil.dip2px(context, it.toFloat()))
        }
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        this.orientation = VERTICAL
        addView(
            getTopLayout(), LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )

        // Adds six placeholder cards, each 208dp tall with 5dp side margins. Only the first card
        // gets a 9dp top margin, which separates it from the top row.
        repeat(6) {
            addView(
                getCardItemLayout(), LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    getValueByDp(208)
                ).apply {
                    setMargins(
                        getValueByDp(5),
                        if (it == 0) getValueByDp(9) else 0,
                        getValueByDp(5),
                        0
                    )
                }
            )
        }
    }

    private fun getTopLayout(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val horizontalPadding = getValueByDp(16)
        linearLayout.setPadding(
            horizontalPadding, getValueByDp(21), horizontalPadding,
            0
        )
        linearLayout.addView(getTopItem(), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // One leading item plus four space-and-item pairs gives five items. The weight-1 spaces
        // share the leftover width evenly, which spreads the items across the row.
        repeat(4) {
            linearLayout.addView(Space(context), LayoutParams(0, 1, 1F))
            linearLayout.addView(getTopItem(), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        return linearLayout
    }

    private fun getTopItem(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // A 24dp white square, centered above a 54x13dp white bar 9dp below it, stands in for an
        // icon and its label.
        val icon = View(context)
        icon.setBackgroundColor(colorWhite)
        linearLayout.addView(icon, LayoutParams(getValueByDp(24), getValueByDp(24)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })

        val title = View(context)
        title.setBackgroundColor(colorWhite)
        linearLayout.addView(title, LayoutParams(getValueByDp(54), getValueByDp(13)).apply {
            setMargins(0, getValueByDp(9), 0, 0)
        })
        return linearLayout
    }

    /**货源卡片*/
    private fun getCardItemLayout(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        // Every row uses 16dp side margins. The top gaps are 16, 16, 12, 13 and 16dp, and the last
        // row also gets 16dp at the bottom.
        linearLayout.setBackgroundResource(R.drawable.bg_short_distance_list_card)
        val space = getValueByDp(16)
        linearLayout.addView(getCardItemLine1(), LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(space, space, space, 0)
        })
        linearLayout.addView(getCardItemLine2(), LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(space, space, space, 0)
        })
        linearLayout.addView(getCardItemLine3(), LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(space, getValueByDp(12), space, 0)
        })

        linearLayout.addView(getCardItemLine4(), LayoutParams(
            LayoutParams.MATCH_PARENT, getValueByDp(20)
        ).apply {
            setMargins(space, getValueByDp(13), space, 0)
        })

        linearLayout.addView(getCardItemLine5(), LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(space, space, space, space)
        })
        return linearLayout
    }

    /*** 货源卡片第一行 */
    private fun getCardItemLine1(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val cargo = View(context)
        cargo.setBackgroundColor(colorGray)
        linearLayout.addView(
            cargo, LayoutParams(
                getValueByDp(168), getValueByDp(25)
            )
        )

        // This weight-1 space pushes the refresh bar to the right edge.
        linearLayout.addView(Space(context), LayoutParams(0, 1, 1F))

        val refresh = View(context)
        refresh.setBackgroundColor(colorGray)
        // Centers the 25dp cargo bar and the 14dp refresh bar vertically against each other.
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.addView(
            refresh, LayoutParams(
                getValueByDp(110), getValueByDp(14)
            )
        )
        return linearLayout
    }

    /*** 货源卡片第二行 */
    private fun getCardItemLine2(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val tip = View(context)
        tip.setBackgroundResource(R.drawable.bg_short_distance_start_address_tip)
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.addView(
            tip, LayoutParams(
                getValueByDp(4), getValueByDp(4)
            )
        )

        val address = View(context)
        address.setBackgroundColor(colorGray)
        linearLayout.addView(
            address, LayoutParams(
                DensityUtil.dip2px(context, 242f), getValueByDp(20)
            ).apply {
                setMargins(getValueByDp(10), 0, 0, 0)
            }
        )

        linearLayout.addView(Space(context), LayoutParams(0, 1, 1F))
        return linearLayout
    }

    /*** 货源卡片第三行 */
    private fun getCardItemLine3(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val tip = View(context)
        tip.setBackgroundResource(R.drawable.bg_short_distance_end_address_tip)
        linearLayout.gravity = Gravity.CENTER_VERTICAL
        linearLayout.addView(
            tip, LayoutParams(
                getValueByDp(4), getValueByDp(4)
            )
        )

        val address = View(context)
        address.setBackgroundColor(colorGray)
        linearLayout.addView(
            address, LayoutParams(
                0, getValueByDp(20), 1F
            ).apply {
                setMargins(getValueByDp(10), 0, 0, 0)
            }
        )
        return linearLayout
    }

    /*** 货源卡片第四行 */
    private fun getCardItemLine4(): View {
        // Returned as a bare view. Its full width and 20dp height come from the layout params that
        // getCardItemLayout assigns when adding it.
        val cargoType = View(context)
        cargoType.setBackgroundColor(colorGray)
        return cargoType
    }

    /*** 货源卡片第五行 */
    private fun getCardItemLine5(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val price = View(context)
        price.setBackgroundColor(colorGray)
        linearLayout.addView(
            price, LayoutParams(
                getValueByDp(115), getValueByDp(25)
            )
        )

        linearLayout.addView(Space(context), LayoutParams(0, 1, 1F))

        val btn = View(context)
        btn.setBackgroundColor(colorGray)
        // Bottom gravity lines up the bottom of the 22dp button with the bottom of the 25dp price
        // bar.
        linearLayout.gravity = Gravity.BOTTOM
        linearLayout.addView(
            btn, LayoutParams(
                getValueByDp(75), getValueByDp(22)
            )
        )
        return linearLayout
    }

}
