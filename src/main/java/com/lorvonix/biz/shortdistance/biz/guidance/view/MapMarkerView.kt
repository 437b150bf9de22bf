/*
 * Builds a map marker in code: a fixed 30×35 dp frame holding the pin image, with a bold title
 * stacked beneath it. The title starts hidden and is toggled with setTitleVisible. showScaleMarker
 * and showNormalMarker only swap the image drawable, so the frame size never changes between them.
 * Every constructor runs init, so the child views exist before any setter is called.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.lib.util.DensityUtil

class MapMarkerView : LinearLayout {

    private var title: TextView? = null
    private var imageView: ImageView? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    fun setTitle(title: String?) {
        this.title?.text = title
    }

    fun showScaleMarker() {
        imageView?.setImageResource(R.drawable.ic_map_marker_scale)
    }

    fun showNormalMarker() {
        imageView?.setImageResource(R.drawable.ic_map_marker)
    }

    /**
     * INVISIBLE, not GONE, keeps the title's space reserved, so the marker's height and the pin's
     * place within it do not shift when the title is toggled.
     */
    fun setTitleVisible(isShow : Boolean) {
        title?.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    private fun init() {
        orientation = VERTICAL
        //对应的图标
        imageView = ImageView(context).apply {
            id = R.id.marker_image
            setImageResource(R.drawable.ic_map_marker)
        }
        title = TextView(context).apply {
            textSize = 14f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextColor(Color.parseColor("#333333"))
            visibility = View.INVISIBLE
        }
        //创建一个FrameLayout以容纳imageView，并且居中显示
        val imageFrame = FrameLayout(context).apply {
            addView(imageView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The image is pinned to the bottom centre of its frame, so a drawable shorter
                // than 35 dp still sits on the frame's bottom edge, directly above the title.
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            })
        }

        //设置imageFrame的布局参数
        addView(
            imageFrame,
            LayoutParams(
                DensityUtil.dip2px(context, 30f),
                DensityUtil.dip2px(context, 35f)
            ).apply {
                // This gravity centres the 30 dp frame horizontally within the vertical layout
                // whenever the title below is wider than the frame.
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            })
        addView(title, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))

    }

}
