/*
 * Builds an in-app push banner for one cargo from a push message and a cargo info response. Its
 * holder binds the layout views in initViews, attaches the swipe-up and click handlers in
 * initEvent, and fills in texts and badge colors in initData from info.data. Tracking events for
 * page view, exposure, tap, close and view duration are sent along the way. initViews stamps
 * showTime on the banner, and onBannerFinish measures the duration from it. A click opens the
 * push's schema if there is one, otherwise a cargo view URI built from the cargo id.
 */
package com.lorvonix.biz.shortdistance.ui.pushbanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.model.cargo.ClassViewData
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoResp
import com.lorvonix.biz.shortdistance.util.IntentUtil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PushUtil
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.appbanner.BannerHolder
import com.lorvonix.lib.appbanner.BaseBanner
import com.lorvonix.lib.appbanner.IBannerView
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.push.PushMessage

/**
 * 货源推荐banner
 */
class CargoMatchPushBanner(pushMessage: PushMessage, var info: PushCargoInfoResp?) : BaseBanner() {

    override fun getBannerHolder(): BannerHolder<out BaseBanner> {
        return ShortDistanceHolder(this)
    }

    init {
        // The message is handed to referPush; initData later reads data.referPush and its viewUrl
        // to build the click schema.
        referPush(pushMessage)
    }

    /**
     * Stays 0 until the holder's initViews sets it, so a duration reported before that is measured
     * from 0.
     */
    var showTime: Long = 0L


    fun onBannerFinish() {
        // Reports the elapsed milliseconds: a showTime of 1000 and a finish at 4000 track 3000.
        ModuleHelper.getTracker().pvDuration("ShortD_InApp_push", (System.currentTimeMillis() - showTime)).track()
    }

    class ShortDistanceHolder(val banner: CargoMatchPushBanner) : BannerHolder<CargoMatchPushBanner>() {
        override fun getLayoutId(): Int {
            return R.layout.layout_banner_short_distance
        }

        private var rootView: NormalPushCardView? = null
        private var pushDistance: TextView? = null
        private var pushTime: TextView? = null
        private var startAddress: TextView? = null
        private var endAddress: TextView? = null
        private var price: TextView? = null

        /**
         * Null when info or its data is null; tracking then sends 0 as the cargo id.
         */
        private var cargoId: Long? = null

        /**
         * The same two drawables are reused and only recolored by updateType.
         */
        private val distanceBackground: GradientDrawable = GradientDrawable()
        private val timeBackground: GradientDrawable = GradientDrawable()

        /**
         * colorNow is used for cargoType 0 and colorOther for every other type.
         */
        private val colorOther = Color.parseColor("#5878B4")
        private val colorNow = Color.parseColor("#E37548")

        private var schema: String? = null


        override fun initViews(itemView: View?) {
            itemView?.let {
                rootView = itemView.findViewById(R.id.root)
                pushDistance = itemView.findViewById(R.id.push_distance)
                pushTime = itemView.findViewById(R.id.push_time)
                startAddress = itemView.findViewById(R.id.start_city_address)
                endAddress = itemView.findViewById(R.id.end_city_address)
                price = itemView.findViewById(R.id.price)
            }
            Ymmlog.i(TAG, "initViews rootView:${rootView}");
            // Radii are given as x/y pairs for top-left, top-right, bottom-right and bottom-left.
            // The distance badge is rounded on its left corners and the time badge on its right,
            // so the two read as one joined pill.
            distanceBackground.cornerRadii = floatArrayOf(6f, 6f, 0f, 0f, 0f, 0f, 6f, 6f)
            timeBackground.cornerRadii = floatArrayOf(0f, 0f, 6f, 6f, 6f, 6f, 0f, 0f)
            banner.showTime = System.currentTimeMillis()
            ModuleHelper.getTracker().pv("ShortD_InApp_push").track()
        }

        override fun initEvent(hideable: IBannerView?, context: Context?) {
            // If initViews found no root view, no swipe or click handling is attached.
            rootView?.let {
                it.setOnTouchToTopListener(object : NormalPushCardView.onTouchToTopListener {
                    override fun onTouchToTop() {
                        Ymmlog.i(TAG, "onTouchToTop hide:${hideable}");
                        // The close event uses the cargo id set by initData, or an empty string
                        // when there was no cargo data.
                        onScroll(cargoInfo?.cargoId?.toString() ?: "")
                        hideable?.hide()
                    }
                })
                it.setOnClickListener() {
                    // Here it is the clicked view, not the root captured by the outer let.
                    onClick(context, it)
                }
            }

        }

        private var cargoInfo: ClassViewData? = null
        override fun initData(data: CargoMatchPushBanner?) {
            // Built by PushUtil.addTiToViewUri from the banner's push and its viewUrl; it may be
            // null or empty, and onClick then falls back to the cargo URI.
            schema = PushUtil.addTiToViewUri(data?.referPush, data?.referPush?.viewUrl)
            Ymmlog.i(TAG, "initData pushmessae: ${data?.referPush?.viewUrl} ,schema:$schema")
            val cargoInfo = data?.info?.data
            this.cargoInfo = cargoInfo
            if (null != cargoInfo) {
                startAddress?.text = cargoInfo.loadAddress
                endAddress?.text = cargoInfo.unloadAddress
                pushDistance?.setText(cargoInfo.loadDistance)
                pushTime?.setText(cargoInfo.loadTime)
                price?.text = cargoInfo.freight

                cargoId = cargoInfo.cargoId

                // Type 0 gets colorNow; any other value gets colorOther.
                when (cargoInfo.cargoType) {
                    0 -> updateType(colorNow)
                    else -> updateType(colorOther)
                }

            }
            // Sent even when there is no cargo data, in which case cargo_id is 0.
            ModuleHelper.getTracker().exposure("ShortD_InApp_push", "ShortD_InAppPush_view")
                .region("ShortD_InAppPush_view")
                .param("cargo_id", cargoId ?: 0L).track()
        }


        private fun onClick(context: Context?, view: View) {
            ModuleHelper.getTracker().tap("ShortD_InApp_push", "ShortD_InAppPush_btn").region("ShortD_InAppPush_btn")
                .param("cargo_id", cargoId ?: 0L).track()
            // A non-empty schema is opened with the context passed to initEvent, which must not be
            // null on this path. An empty schema opens the cargo URI with the context held by
            // ShortDistanceContextUtil.
            if (!TextUtils.isEmpty(schema)) {
                Ymmlog.i(TAG, "onClick ${schema}");
                IntentUtil.start(context!!, schema!!)
            } else {
                Ymmlog.i(TAG, "onClick cargoId:$cargoId");
                IntentUtil.start(ShortDistanceContextUtil.get(), "ymm://view/cargo?cargoId=$cargoId")
            }
        }


        private fun updateType(color: Int) {
            distanceBackground.setColor(color)
            // The time badge gets only a 2px outline in the color, while the distance badge is
            // filled, and the time text is tinted to match.
            timeBackground.setStroke(2, color)
            pushTime?.setTextColor(color)
            pushDistance?.background = distanceBackground
            pushTime?.background = timeBackground
        }

        override fun getViewViewType(): String {
            return "ShortDistancePluginPushCard202111"
        }

        private fun onScroll(cargoId: String) {
            ModuleHelper.getTracker().tap("ShortD_InApp_push", "ShortD_InAppPush_Close")
                .region("ShortD_InAppPush_Close")
                .param("cargo_id", cargoId)
                .param("user_id", ApiManager.getImpl(AccountService::class.java).userId)
                .track()
        }
    }

    companion object {
        const val TAG = "ShortDistancePushBanner"
    }
}
