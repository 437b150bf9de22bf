/*
 * Switches a bottom area between three children (an address list, a loading placeholder and a
 * retry prompt), showing one at a time. The children are not created here: onFinishInflate finds
 * them by id in the inflated layout. Until that happens every method below does nothing or returns
 * a default. Callers pass the retry callback through to RetryView and can ask for the list's full
 * content height.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R

class BottomLayout : FrameLayout {

    private val TAG = "BottomLayout"

    private var recyclerView : RecyclerView? = null
    private var loadingLayout : ShortDistanceAddressLoadView? = null
    private var retryView : RetryView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
    }

    /**
     * The other two children are set to GONE rather than INVISIBLE, so they take no space in the
     * frame.
     */
    fun showAddress() {
        loadingLayout?.visibility = View.GONE
        retryView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    fun showLoading() {
        loadingLayout?.visibility = View.VISIBLE
        retryView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    fun showRetry() {
        loadingLayout?.visibility = View.GONE
        retryView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    fun setRetryClick(listener: (() -> Unit)?) {
        retryView?.setRetryClick(listener)
    }

    /**
     * Measures the list at this layout's current width with no height limit, so the result is its
     * full content height rather than its on-screen height; returns 0 if the list was not found.
     */
    fun getRecyclerViewHeight(): Int {
        recyclerView?.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return recyclerView?.measuredHeight ?: 0
    }

    /**
     * Delegates to the list so that a scrolling parent sees whether the list itself can still
     * scroll; returns false before inflation.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return recyclerView?.canScrollVertically(direction) ?: false
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        loadingLayout = findViewById<ShortDistanceAddressLoadView>(R.id.loading_layout)
        retryView = findViewById<RetryView>(R.id.retry_view)
    }
}
