/*
 * Turns a downward drag on its content into pull-to-refresh. The touch handlers decide when a pull
 * starts, pullTo scrolls the layout by the negative pull distance and reports to the over view,
 * and release either commits a refresh or animates back. downY, pulling, over and refreshing carry
 * state between events. refreshing stays true from a committed release until refreshFinished(),
 * and while it does no new pull can start. The over view gets onVisible or onOver each time the
 * pull crosses its pull height, and onScroll on every step.
 */
package com.lorvonix.biz.shortdistance.biz.home.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Pull-to-refresh container. The over view is child 0 and is laid out just above the top edge;
 * pulling the content down (while it cannot scroll further up) scrolls this layout so the over
 * view shows. Releasing past the over view's pull height refreshes and keeps the header open at
 * that height until refreshFinished().
 */
class RefreshLayout(context: Context) : FrameLayout(context), Refresh {
    private var overView: RefreshOverView? = null
    private var listener: Refresh.RefreshListener? = null
    private var disableRefreshScroll = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var pulling = false
    private var over = false
    private var refreshing = false
    private var animator: ValueAnimator? = null

    override fun setRefreshListener(listener: Refresh.RefreshListener?) {
        this.listener = listener
    }

    override fun setRefreshOverView(overView: RefreshOverView?) {
        // The old header is removed first, so only one over view is ever a child. Adding it at
        // index 0 keeps the content as the first other child, which getContentView looks for.
        this.overView?.let { removeView(it) }
        this.overView = overView
        overView?.let {
            addView(it, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun setDisableRefreshScroll(disable: Boolean) {
        disableRefreshScroll = disable
    }

    override fun refreshFinished() {
        if (refreshing) {
            refreshing = false
            overView?.onFinish()
        }
        // Scrolls back even when no refresh was running, so a call also closes a header left
        // partly open.
        scrollBack(0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Laid out with its bottom at y 0, above the visible area; it comes into view only while
        // scrollY is negative.
        overView?.let { it.layout(0, -it.measuredHeight, it.measuredWidth, 0) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            // Once a pull starts, intercepting takes the rest of the gesture from the child list;
            // until then the list keeps its own scrolling and clicks.
            MotionEvent.ACTION_MOVE -> if (!pulling && canStartPull(ev.y - downY)) startPull(ev.y)
        }
        return pulling
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                pulling = false
                // Returning true on down keeps later move and up events coming here when no child
                // took the down.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // startPull resets downY to the current y, so the pull is measured from where the
                // slop was passed. Example: down at 100, slop 16, pull starts at 120, then y 170
                // gives a pull of 50.
                if (!pulling && canStartPull(event.y - downY)) startPull(event.y)
                if (pulling) pullTo((event.y - downY).toInt().coerceAtLeast(0))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) release()
        }
        return pulling || super.onTouchEvent(event)
    }

    /**
     * A pull starts only on a downward move past touch slop, with a header set, scrolling not
     * disabled, no refresh running, and the content at its top or absent.
     */
    private fun canStartPull(dy: Float): Boolean =
        dy > touchSlop && overView != null && !disableRefreshScroll && !refreshing &&
                getContentView()?.canScrollVertically(-1) != true

    private fun startPull(y: Float) {
        // Stops any scroll-back still running, so it does not fight the new drag.
        animator?.cancel()
        pulling = true
        over = false
        downY = y
        overView?.onVisible()
    }

    private fun pullTo(distance: Int) {
        val view = overView ?: return
        scrollTo(0, -distance)
        view.onScroll(distance, view.pullRefreshHeight)
        // Crossing the pull height fires one callback in each direction. With a height of 120, a
        // pull of 121 calls onOver, and dropping back to 120 calls onVisible.
        val isOver = distance > view.pullRefreshHeight
        if (isOver != over) {
            over = isOver
            if (isOver) view.onOver() else view.onVisible()
        }
    }

    private fun release() {
        pulling = false
        val view = overView
        // A refresh needs the pull to be past the height at release and the listener to agree
        // through enableRefresh. With no listener there is no refresh, and the header closes.
        if (view != null && over && listener?.enableRefresh() == true) {
            refreshing = true
            view.onRefresh()
            // While refreshing, the header settles at exactly pullRefreshHeight, until
            // refreshFinished closes it.
            scrollBack(view.pullRefreshHeight)
            listener?.onRefresh()
        } else {
            scrollBack(0)
        }
        over = false
    }

    /**
     * Animates the pull back to distance (0 closes the header).
     */
    private fun scrollBack(distance: Int) {
        animator?.cancel()
        // Animates from the current pull (-scrollY) to the target. Each frame scrolls and reports
        // to the over view, so onScroll sees the header close as well as open.
        animator = ValueAnimator.ofInt(-scrollY, distance).apply {
            duration = 200L
            addUpdateListener {
                val value = it.animatedValue as Int
                scrollTo(0, -value)
                overView?.onScroll(value, overView?.pullRefreshHeight ?: 0)
            }
            start()
        }
    }

    /**
     * The list: the first child that is not the over view.
     */
    private fun getContentView(): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== overView }
}
