// Stand-in for the host widget library's loading provider (com.xiwei.ymm.widget.statusview.LoadingViewProvider): a centred spinner.
package com.xiwei.ymm.widget.statusview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class LoadingViewProvider : ViewProvider {
    override val status: String = STATUS_LOADING

    override fun createView(context: Context, parent: ViewGroup): View =
        FrameLayout(context).apply {
            isClickable = true
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

    companion object {
        const val STATUS_LOADING = "status_loading"
    }
}
