/*
 * Holds a frame that hosts the single header view shared through ShortRefreshLayoutManager.
 * updateHeader() moves that header out of any previous parent into this frame when the frame is
 * empty. Otherwise it only resyncs the first child's height to headerViewHeight, converted from dp
 * using keepContext.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceRnFrameLayout
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.util.PluginUtil
import com.lorvonix.lib.dimension.scale.ScaleDisplayUtils
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.util.DensityUtil

class ShortDistanceHeaderHolder(val frameLayout: ShortDistanceRnFrameLayout) : RecyclerView.ViewHolder(frameLayout) {
    val keepContext: Context =
            ScaleDisplayUtils.createKeepScaledPluginContext(frameLayout.context, PluginUtil.getPackageName())

    fun updateHeader() {
        val headerView = ShortRefreshLayoutManager.getHeaderView()
        val headerHeight = ShortRefreshLayoutManager.headerViewHeight
        Ymmlog.i(
                "HeaderHolder", "this:" + hashCode() +
                ",frameLayout:" + frameLayout.hashCode() +
                ",headerView:" + headerView + ",headerHeight" + headerHeight + ",childCount" +
                frameLayout.childCount
        )
        // Nothing happens when headerView is null and the frame is empty.
        if (headerView != null && frameLayout.childCount == 0) {
            val parent = headerView.parent
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the header is first detached from whichever holder showed it before.
            if (parent is ViewGroup) {
                parent.removeView(headerView)
            }
            frameLayout.addView(
                    headerView,
                    FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(keepContext, headerHeight)
                    )
            )
        } else if (frameLayout.childCount > 0) {
            // The frame already has a child, so only its height is updated. requestLayout runs
            // only when the converted value differs, which avoids needless layout passes on each
            // call.
            val height = DensityUtil.dip2px(keepContext, headerHeight)
            if (frameLayout.getChildAt(0).layoutParams.height != height) {
                frameLayout.getChildAt(0).layoutParams.height = height
                frameLayout.requestLayout()
            }
        }
    }
}
