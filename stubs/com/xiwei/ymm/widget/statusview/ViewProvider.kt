// Stand-in for the host widget library's status-view provider (com.xiwei.ymm.widget.statusview): makes the view for one status.
package com.xiwei.ymm.widget.statusview

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface ViewProvider {
    val status: String

    fun createView(context: Context, parent: ViewGroup): View
}
