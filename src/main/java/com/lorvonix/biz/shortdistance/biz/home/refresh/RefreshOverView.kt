package com.lorvonix.biz.shortdistance.biz.home.refresh

import android.content.Context
import android.widget.FrameLayout

/**
 * The header RefreshLayout shows above its content while it is pulled down. Subclasses build
 * their views in init(), which the constructor calls, and set mPullRefreshHeight there: the pull
 * distance in pixels past which a release refreshes.
 */
abstract class RefreshOverView(context: Context) : FrameLayout(context) {
    protected var mPullRefreshHeight: Int = 0

    init {
        init()
    }

    internal val pullRefreshHeight: Int
        get() = mPullRefreshHeight

    abstract fun init()

    /**
     * scrollY is the current pull distance in pixels.
     */
    abstract fun onScroll(scrollY: Int, pullRefreshHeight: Int)

    /** A pull has started, or came back under mPullRefreshHeight. */
    abstract fun onVisible()

    /** The pull passed mPullRefreshHeight: a release now refreshes. */
    abstract fun onOver()

    /** Released past mPullRefreshHeight: refreshing. */
    abstract fun onRefresh()

    /** The refresh has finished and the header closes. */
    abstract fun onFinish()
}
