// Stand-in for the host widget library's StatusView (com.xiwei.ymm.widget.statusview.StatusView): shows/hides a status view over its parent.
package com.xiwei.ymm.widget.statusview

import android.util.Log
import android.view.View
import android.view.ViewGroup

class StatusView private constructor(private val parent: ViewGroup, private val providers: List<ViewProvider>) {
    private val views = mutableMapOf<String, View>()

    class Builder {
        private val providers = mutableListOf<ViewProvider>()

        fun addProvider(provider: ViewProvider): Builder {
            providers.add(provider)
            return this
        }

        fun build(parent: ViewGroup): StatusView = StatusView(parent, providers.toList())
    }

    /** Shows the view of that status on top of the parent's children. */
    fun show(status: String) {
        val provider = providers.firstOrNull { it.status == status }
        if (provider == null) {
            Log.w(TAG, "no provider for $status")
            return
        }
        val view = views.getOrPut(status) {
            provider.createView(parent.context, parent).also {
                parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        view.bringToFront()
        view.visibility = View.VISIBLE
    }

    fun hide(status: String) {
        views[status]?.visibility = View.GONE
    }

    companion object {
        private const val TAG = "StatusViewStub"
    }
}
