/*
 * Hosts one view shared through ShortRefreshLayoutManager inside a RecyclerView item's frame
 * layout and keeps its height in step with the manager's dp height. updateSoother reads the view
 * and height at each call, moves the view into an empty frame, or otherwise resizes whatever child
 * the frame already holds.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceRnFrameLayout
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.util.PluginUtil
import com.lorvonix.lib.dimension.scale.ScaleDisplayUtils
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.util.DensityUtil

class ShortDistanceSootherViewHolder(val frameLayout: ShortDistanceRnFrameLayout) :
    RecyclerView.ViewHolder(frameLayout) {

    /**
     * Serves only as the context for converting the dp height to pixels. It is built once per
     * holder from the frame's context and the plugin package name.
     */
    val keepContext: Context = ScaleDisplayUtils.createKeepScaledPluginContext(
        frameLayout.context,
        PluginUtil.getPackageName()
    )

    fun updateSoother() {
        val sootherView: View? = ShortRefreshLayoutManager.getSootherView()
        val sootherHeight: Float = ShortRefreshLayoutManager.sootherViewHeight
        Ymmlog.i(
            "SootherHolder",
            "this:${this.hashCode()},frameLayout:${frameLayout.hashCode()},sootherView:$sootherView,sootherHeight${sootherHeight},childCount${frameLayout.childCount}"
        )
        // A view may have one parent, so it is detached from its old one before adding. Otherwise
        // addView throws. If the view is null and the frame is empty, nothing happens.
        if (sootherView != null && frameLayout.childCount == 0) {
            (sootherView.parent as? ViewGroup)?.removeView(sootherView)
            frameLayout.addView(
                sootherView,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(keepContext, sootherHeight)
                )
            )
        } else if (frameLayout.childCount > 0) {
            // This branch checks the first child's height only. It does not check whether that
            // child is still the manager's current view.
            val realSootherViewHeight = DensityUtil.dip2px(keepContext, sootherHeight)
            // Layout is requested only when the pixel height differs, so repeated binds with an
            // unchanged height cost no layout pass.
            if (frameLayout.getChildAt(0).layoutParams.height != realSootherViewHeight) {
                frameLayout.getChildAt(0).layoutParams.height = realSootherViewHeight
                frameLayout.requestLayout()
            }
        }
    }
}
