/*
 * Declares a refreshable component: a listener that can veto and receive refreshes, a completion
 * signal, an overlay view, and scroll disabling.
 */
package com.lorvonix.biz.shortdistance.biz.home.refresh

interface Refresh {
    fun setRefreshListener(listener: RefreshListener?)

    fun refreshFinished()

    fun setRefreshOverView(overView: RefreshOverView?)

    fun setDisableRefreshScroll(disable: Boolean)

    interface RefreshListener {
        fun enableRefresh(): Boolean

        fun onRefresh()
    }
}
