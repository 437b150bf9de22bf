package com.lorvonix.biz.shortdistance.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView

/**
 * Puts an error/empty page over a part of a screen: the placeholder sits right above the target,
 * in the target's parent and with its size, hidden until showError.
 */
object PlaceHolderUtil {

    fun addHolderViewToParent(target: View, activity: Activity): MBPlaceholderView? {
        val parent = target.parent as? ViewGroup ?: return null
        val placeholderView = MBPlaceholderView(activity)
        placeholderView.visibility = View.GONE
        parent.addView(
            placeholderView,
            parent.indexOfChild(target) + 1,
            ViewGroup.LayoutParams(target.layoutParams.width, target.layoutParams.height)
        )
        return placeholderView
    }

    /**
     * Shows the common error page; a non-empty message takes the place of its default text.
     */
    fun showError(activity: Activity, placeholderView: MBPlaceholderView?, msg: String) {
        if (placeholderView == null || activity.isFinishing) {
            return
        }
        placeholderView.setMbPlaceholderType(MBPlaceholderView.MBPlaceholderType.PLACEHOLDER_TYPE_COMMON)
        if (msg.isNotEmpty()) {
            placeholderView.tvContent.text = msg
        }
        placeholderView.visibility = View.VISIBLE
    }
}
