/*
 * Hosts a bottom panel, found by the bottom_layout id, over other content and lets the user drag
 * it vertically with a ViewDragHelper between minTop and maxTop. onMeasure derives the usable
 * height and a default top at 32% of it. updateTop later widens the bounds from the panel's list
 * height; until it runs, both bounds equal the default top. onInterceptTouchEvent takes over a
 * gesture when a downward drag meets a list already at its top, or when an upward drag finds the
 * panel below minTop. onTouchEvent then feeds those events to the drag helper. On release the
 * panel settles to the default top or an outer bound, animated frame by frame through
 * computeScroll.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.util.DensityUtil

class SwipeBottomLayout : FrameLayout {

    internal val TAG = "SwipeBottomLayout"

    /**
     * Own height minus the panel's top and bottom padding; it is zero until the first measure,
     * which forces the bounds to be computed.
     */
    private var totalHeight = 0

    /**
     * Raw measured height seen at the last bounds computation, used to detect a size change in
     * onMeasure.
     */
    private var defaultHeight = 0

    private var contentHeight = 0

    /**
     * Set by updateTop; until then onMapViewTouch does nothing.
     */
    private var hasContent = false

    //底部 layout 默认的 top 位置
    private var defaultTop = 0

    //底部 layout 最小的 top 位置
    internal var minTop = 0

    //底部 layout 最大的 top 位置
    internal var maxTop = 0

    //底部 layout 滑动之前的 top 位置
    internal var beforeTop = 0

    /**
     * Finger movement in pixels between the last two move events, positive downward; when a
     * release has no velocity its sign picks the settle direction.
     */
    internal var deltaY = 0f

    private var lastY = 0f

    /**
     * True once a down event lands below the panel's top edge; cleared only on up or cancel.
     */
    private var isInBottomLayout = false

    private var bottomLayout: BottomLayout? = null

    private var backLayout: FrameLayout? = null

    private val dragHelperCallBack: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            Log.d(TAG, "tryCaptureView: ${child.id}")
            // Only the panel can be dragged; any other child is never captured.
            return child == bottomLayout
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return super.clampViewPositionHorizontal(child, left, dx)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            Log.d(TAG, "clampViewPositionVertical viewid: ${child.id},top:${top}")
            // Clamps the drag, e.g. minTop 440 and maxTop 665 turn a requested top of 300 into
            // 440.
            return Math.max(minTop, Math.min(maxTop, top))
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
            Log.d(TAG, "onViewDragStateChanged state: ${state}")
            if (state == ViewDragHelper.STATE_IDLE) {
                // Records the resting top after each drag or settle ends.
                beforeTop = bottomLayout?.top ?: 0
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            Log.d(TAG, "onViewReleased viewid: ${releasedChild.id},top:${releasedChild.top},xvel:${xvel},yvel:${yvel}")
            // An upward fling aims for the upper stop and a downward one for the lower; with zero
            // velocity the last finger movement decides, and a zero movement counts as downward.
            when {
                yvel < 0 -> {
                    mDragHelper.settleCapturedViewAt(0, getNextMinTop(releasedChild))
                }
                yvel > 0 -> {
                    mDragHelper.settleCapturedViewAt(0, getNextMaxTop(releasedChild))
                }
                else -> {
                    when {
                        deltaY < 0 -> {
                            mDragHelper.settleCapturedViewAt(0, getNextMinTop(releasedChild))
                        }
                        else -> {
                            mDragHelper.settleCapturedViewAt(0, getNextMaxTop(releasedChild))
                        }
                    }
                }
            }
            // Starts the frame loop that computeScroll continues until settling ends.
            ViewCompat.postInvalidateOnAnimation(this@SwipeBottomLayout)
        }

    }

    /**
     * 获取下一个最大 top 位置
     */
    internal fun getNextMaxTop(releasedChild: View): Int {
        // Two-stop rule toward the bottom: with defaultTop 304 and maxTop 665, a panel released at
        // 200 stops at 304, and one released at 400 goes on to 665.
        val maxNextTop = when {
            //如果大于默认 top 位置，且最大低于默认 top 只能回到默认top 位置
            releasedChild.top < defaultTop && maxTop > defaultTop -> defaultTop
            //如果大于默认 top 位置, 且最大顶部 高于 默认 top ,也只能回最大 top
            else -> maxTop
        }
        return maxNextTop
    }

    internal fun getNextMinTop(releasedChild: View): Int {
        // Mirror rule toward the top: with minTop 100 and defaultTop 304, a release at 500 stops
        // at 304 and one at 250 goes on to 100.
        val nextMinTop = when {
            //如果低于默认 top 位置，且最小高于默认 top 只能回到默认top 位置
            releasedChild.top > defaultTop && minTop < defaultTop -> defaultTop
            //否则回到最小 top
            else -> minTop
        }
        return nextMinTop
    }

    /**
     * Only logs the list height; it changes no state.
     */
    fun computeRecyclerViewHeight() {
        Log.d(TAG, "onMeasure: mRecyclerView.height" + bottomLayout?.getRecyclerViewHeight())
    }

    /**
     * 根据内容高度，计算 BottomLayout 对应的 top 边界
     */
    fun updateTop() {
        // Needs onMeasure to have run first, since totalHeight and defaultTop come from it.
        // Example with usable height 950, list 400, 40dp as 120px, padding top 20 and bottom 30:
        // contentHeight is 540. minTop becomes 440 unless 32.5dp plus the back layout's top
        // padding is larger. maxTop becomes max(440, 665) = 665.
        contentHeight = ((bottomLayout?.getRecyclerViewHeight() ?: 0)
                + DensityUtil.dip2px(context, 40f) + fixPaddingTop)
        minTop = DensityUtil.dip2px(context, 32.5f)
        maxTop = (0.7 * totalHeight).toInt()
        minTop = Math.max(totalHeight - contentHeight + fixPaddingBottom,
                minTop + (backLayout?.paddingTop ?: 0))
        maxTop = Math.max(totalHeight - contentHeight + fixPaddingBottom, maxTop)
        bottomLayout?.apply {
            val marginLayoutParams = layoutParams as? MarginLayoutParams
            marginLayoutParams?.apply {
                // Short content sits directly at its final spot: with the numbers above, 540 < 950
                // - 304, so topMargin is 440 and height 590. Taller content starts at the default
                // top and is sized to reach up to minTop.
                if (contentHeight < totalHeight - defaultTop) {
                    topMargin = totalHeight - contentHeight + fixPaddingBottom
                    height = contentHeight + fixPaddingBottom + fixPaddingTop
                } else {
                    topMargin = defaultTop + fixPaddingBottom
                    height = totalHeight - minTop + fixPaddingBottom + fixPaddingTop
                }
            }
        }
        Log.d(TAG, "updateTop: totalHeight:${totalHeight},contentHeight:${contentHeight},defaultTop:${defaultTop},minTop:${minTop},maxTop:${maxTop}")
        // Enables onMapViewTouch.
        hasContent = true
    }

    /**
     * 地图被点击了
     */
    fun onMapViewTouch() {
        if (!hasContent) {
            return
        }
        // Slides the panel to its lowest stop unless it already rests there; the frame loop only
        // starts when the helper reports that motion is needed.
        if (bottomLayout?.top != maxTop) {
            Ymmlog.i(TAG, "onMapViewTouch move to max top")
            if (mDragHelper.smoothSlideViewTo(bottomLayout as View, 0, maxTop)) {
                Ymmlog.i(TAG, "onMapViewTouch smoothSlideViewTo true")
                ViewCompat.postInvalidateOnAnimation(this@SwipeBottomLayout)
            }
        }
    }

    /**
     * Must be declared after dragHelperCallBack, because property initializers run in order and
     * the callback would otherwise still be null here.
     */
    internal val mDragHelper: ViewDragHelper = ViewDragHelper.create(this, dragHelperCallBack)

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputes only on the first measure or when the measured height changes, so repeated
        // passes keep the bounds set by updateTop. Example: measured 1000 with paddings 20 and 30
        // gives totalHeight 950 and defaultTop 304.
        if (totalHeight == 0 || defaultHeight != measuredHeight) {
            defaultHeight = measuredHeight
            totalHeight = measuredHeight - fixPaddingTop - fixPaddingBottom
            defaultTop = (totalHeight * 0.32).toInt()
            minTop = defaultTop
            maxTop = defaultTop
            Log.d(TAG, "onMeasure: totalHeight:${totalHeight},contentHeight:${contentHeight},defaultTop:${defaultTop},minTop:${minTop},maxTop:${maxTop}")
            Log.d(TAG, "onMeasure: paddingTop:${bottomLayout?.paddingTop}，paddingBottom:${bottomLayout?.paddingBottom}")

            // Places the panel at the default top with height 950 - 304 + 50 = 696 for the
            // example. It is then remeasured exactly, because its layout params changed after
            // super.onMeasure had already measured it.
            bottomLayout?.takeIf { it.layoutParams is MarginLayoutParams }?.apply {
                val marginLayoutParams: MarginLayoutParams = layoutParams as MarginLayoutParams
                marginLayoutParams.topMargin = defaultTop
                marginLayoutParams.height =
                        totalHeight - minTop + fixPaddingTop + fixPaddingBottom
                bottomLayout?.measure(
                        MeasureSpec.makeMeasureSpec(this@SwipeBottomLayout.measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(marginLayoutParams.height, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both children are found by id once inflation ends; before that, the padding getters read
        // zero.
        bottomLayout = findViewById(R.id.bottom_layout)
        backLayout = findViewById(R.id.back_layout)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.onInterceptTouchEvent(ev)
        }
        // Tracks lastY and deltaY here because the list child may consume moves before
        // onTouchEvent ever sees them.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                deltaY = 0f
                // The down event must reach the helper so it knows the start point of any later
                // capture.
                mDragHelper.shouldInterceptTouchEvent(ev)
                //判断是否点击在 bottomLayout 区域
                if (lastY > (bottomLayout?.top ?: 0)) {
                    isInBottomLayout = true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                deltaY = ev.y - lastY
                lastY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                // Passing up and cancel lets the helper reset its tracking state.
                mDragHelper.shouldInterceptTouchEvent(ev)
                deltaY = 0f
                isInBottomLayout = false
            }
            MotionEvent.ACTION_CANCEL -> {
                mDragHelper.shouldInterceptTouchEvent(ev)
                deltaY = 0f
                isInBottomLayout = false
            }
        }
        //如果滑动列表到顶部后，再向下滑，拦截滑动事件，使用 ViewDragHelper 来捕获滑动
        //在下面这个 case ，mDragHelper.processTouchEvent 才能生效
        if (isInBottomLayout && deltaY > 0) {
            // A downward drag with the list already at its top moves the panel instead of the
            // list.
            if (bottomLayout?.canScrollVertically(-1) == false) {
                mDragHelper.shouldInterceptTouchEvent(ev)
                return true
            }
        }
        //如果底部还没达到最顶端，且底部下边有空白，也需要拦截滑动事件，让 ViewDragHelper 来捕获滑动
        //在下面这个 case ，mDragHelper.processTouchEvent 才能生效
        if (isInBottomLayout && deltaY < 0) {
            // An upward drag while the panel is still below minTop raises the panel before the
            // list scrolls.
            if ((bottomLayout?.top ?: 0) > minTop) {
                mDragHelper.shouldInterceptTouchEvent(ev)
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return true
        }
        // ParentLayout 接收处理 touch 事件必须 ACTION_DOWN 事件起始，否则后续事件就得不到处理
        mDragHelper.processTouchEvent(event)
        // Every event goes to the helper first, so drag tracking and settling see the full stream.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

            }
            MotionEvent.ACTION_MOVE -> {
                if (isInBottomLayout) {
                    bottomLayout?.apply {
                        // Captures the panel for the active pointer on each move, so a drag taken
                        // over mid-gesture still moves it.
                        mDragHelper.captureChildView(this, event.getPointerId(event.actionIndex))
                        deltaY = event.y - lastY
                        lastY = event.y
                        return false
                    }
                }
                deltaY = event.y - lastY
                lastY = event.y
                return true
            }

            MotionEvent.ACTION_UP -> {
                isInBottomLayout = false
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                isInBottomLayout = false
                return true
            }
        }
        return true
    }

    override fun computeScroll() {
        // Advances the settle animation one step and keeps requesting frames while the panel is
        // still moving.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    fun getMapPaddingBottom(top: Int): Int {
        // Space below the default top, e.g. 1000 - 304 = 696.
        return measuredHeight - defaultTop
    }

    /**
     * Zero until onFinishInflate finds the panel.
     */
    val fixPaddingTop: Int
        get() = bottomLayout?.paddingTop ?: 0

    private val fixPaddingBottom: Int
        get() = bottomLayout?.paddingBottom ?: 0

}
