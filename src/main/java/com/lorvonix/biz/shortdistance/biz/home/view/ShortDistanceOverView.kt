/*
 * Drives a pull-to-refresh header. It prompts the user to pull for a location update, spins a
 * loading icon with a random tip while refreshing, and shows an address that callers pass to
 * onLocation. init inflates the layout, sizes the views for scaled displays, builds the rotation
 * animator and loads the tip list once. The overridden hooks then switch which of the three icons
 * is visible and what the tip line says. Each change ends with header.requestLayout(), which
 * ShortDistanceRnConstraintLayout turns into an exact re-measure and re-layout.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.refresh.RefreshOverView
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.lib.dimension.scale.ScaleDisplayUtils
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.util.DensityUtil
import kotlin.random.Random

class ShortDistanceOverView(context: Context) : RefreshOverView(context) {
    private lateinit var header: ShortDistanceRnConstraintLayout
    private lateinit var arrowView: ArrowWithCircleView
    private lateinit var locationView: ImageView
    private lateinit var loadingView: ImageView
    private lateinit var tip: TextView

    private lateinit var animator: ObjectAnimator
    /**
     * Filled once by loadTipFromLocal in init and never left empty there, because the built-in
     * pair is added when the config supplies no tips.
     */
    private lateinit var tipList: ArrayList<String>

    companion object {
        const val TAG = "SDOV"
    }

    override fun init() {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.layout_short_distance_refresh_header, this, true)
        header = root.findViewById(R.id.over_view_header)
        arrowView = root.findViewById(R.id.over_view_up_to_refresh)
        loadingView = root.findViewById(R.id.over_view_loading)
        locationView = root.findViewById(R.id.over_view_result)
        tip = root.findViewById(R.id.over_view_tip)

        // On scaled displays the icons become 27dp squares, the inherited mPullRefreshHeight
        // becomes 71dp instead of 64dp, and the tip text is set to 16.9sp.
        if (ScaleDisplayUtils.isScaled()) {
            val imageSizePx = DensityUtil.dip2px(context, 27f)
            mPullRefreshHeight = DensityUtil.dip2px(context, 71f)
            arrowView.layoutParams.height = imageSizePx
            arrowView.layoutParams.width = imageSizePx
            locationView.layoutParams.height = imageSizePx
            locationView.layoutParams.width = imageSizePx
            loadingView.layoutParams.height = imageSizePx
            loadingView.layoutParams.width = imageSizePx
            tip.textSize = 16.9f
        } else {
            mPullRefreshHeight = DensityUtil.dip2px(context, 64f)
        }

        animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f)
        animator.duration = 1000
        // -1 is ValueAnimator.INFINITE, so the icon turns one full circle per second at constant
        // speed until onFinish cancels it.
        animator.repeatCount = -1
        animator.interpolator = LinearInterpolator()

        tipList = ArrayList()
        loadTipFromLocal()
    }

    override fun onScroll(scrollY: Int, pullRefreshHeight: Int) {
        // Progress is the pull distance as a fraction of the header height. For example, scrollY
        // 32 with a 64px header gives 0.5, and pulling past the header height gives values above
        // 1.
        arrowView.setPercent(scrollY * 1f / header.height)
    }

    override fun onVisible() {
        arrowView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        locationView.visibility = View.GONE
        tip.text = "下拉更新定位"
        header.requestLayout()
    }

    override fun onOver() {
        tip.text = "松开更新定位"
        header.requestLayout()
    }

    override fun onRefresh() {
        arrowView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        locationView.visibility = View.GONE
        tip.text = getTip()
        header.requestLayout()
        animator.start()
    }

    override fun onFinish() {
        animator.cancel()
        header.requestLayout()
    }

    fun onLocation(address: String) {
        arrowView.visibility = View.GONE
        loadingView.visibility = View.GONE
        locationView.visibility = View.VISIBLE
        tip.text = address
        header.requestLayout()
    }

    private fun getTip(): String {
        val size = tipList.size
        if (size == 0) return "车厢整洁空间足， 主动沟通有礼貌"
        // nextInt(size) picks from 0 to size-1, so the built-in pair yields index 0 or 1. An empty
        // list instead returns the same text as the first built-in tip.
        val index = Random.nextInt(size)
        Ymmlog.i(TAG, "getTip size:$size index:$index")
        return tipList[index]
    }

    private fun loadTipFromLocal() {
        val config = DeliveryOptionsManager.INSTANCE.getConfig(DeliveryOptionsManager.SHORT_OTHER)
        if (config is DeliveryOtherConfig) {
            val locationEducationTips = config.locationEducationTips
            // Server tips replace the list only when they are present and non-empty. A missing
            // config, a null list or an empty list leaves the list for the fallback below.
            if (locationEducationTips != null && locationEducationTips.size > 0) {
                tipList.clear()
                Ymmlog.i(TAG, "add list by server")
                tipList.addAll(locationEducationTips)
            }
        }
        if (tipList.isEmpty()) {
            Ymmlog.i(TAG, "add list by code")
            tipList.add("车厢整洁空间足， 主动沟通有礼貌")
            tipList.add("接单致电五金句， 特殊情况要同步")
        }
    }
}
