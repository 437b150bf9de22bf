/*
 * Shows an in-app push banner that guides the user to order receiving. The banner keeps its
 * PushMessage and also hands it to the base class through referPush. getBannerHolder builds a
 * ShortDistanceGuidanceHolder, whose initViews, initEvent and initData callbacks bind the layout,
 * wire the swipe-up and click handlers, and fill the text from the message. A click records a
 * tracker tap and then opens either the schema derived from the view URL or, when that schema is
 * empty, a fixed guidance route that carries roundId.
 */
package com.lorvonix.biz.shortdistance.ui.pushbanner

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.util.IntentUtil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PushUtil
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.appbanner.BannerHolder
import com.lorvonix.lib.appbanner.BaseBanner
import com.lorvonix.lib.appbanner.IBannerView
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.push.PushMessage

class OrderReceivingGuidancePushBanner(pushMessage: PushMessage) : BaseBanner() {

    /**
     * Set to the current wall-clock millis when a holder's initViews runs.
     */
    var showTime: Long = 0L

    init {
        referPush(pushMessage)
    }

    /**
     * Holds a second reference next to the base-class referPush: initData takes the title, text
     * and payload from this property, while the schema comes from referPush.
     */
    var pushMessage: PushMessage? = pushMessage

    /**
     * Each call builds a new holder tied to this banner and inflates it with the module context
     * from ShortDistanceContextUtil rather than with a caller's context.
     */
    override fun getBannerHolder(): BannerHolder<out BaseBanner> {
        val holder = ShortDistanceGuidanceHolder(this)
        holder.setLayoutInflater(LayoutInflater.from(ShortDistanceContextUtil.get()))
        return holder
    }

    fun onBannerFinish() {
    }

    class ShortDistanceGuidanceHolder(val banner: OrderReceivingGuidancePushBanner) : BannerHolder<OrderReceivingGuidancePushBanner>() {
        override fun getViewViewType(): String {
            return "ShortDistanceOrderReceivingGuidance"
        }

        private var rootView: NormalPushCardView? = null
        private var schema: String? = null
        private var pushMessage:PushMessage?=null

        override fun getLayoutId(): Int {
            return R.layout.layout_banner_order_receiving_guides
        }


        private var title: TextView? = null
        private var content: TextView? = null
        private var button: TextView? = null
        /**
         * Read from the payload in initData and used only by the fallback route in onClick; it
         * stays empty when the key is absent.
         */
        private var roundId:String?=null

        override fun initViews(view: View?) {
            view?.run {
                this@ShortDistanceGuidanceHolder.rootView = findViewById(R.id.root)
                title=findViewById(R.id.push_title)
                content=findViewById(R.id.push_content)
                button=findViewById(R.id.push_button)

            }
            Ymmlog.i(TAG, "initViews rootView:${rootView}")
            banner.showTime = System.currentTimeMillis()


        }

        override fun initEvent(bannerView: IBannerView?, context: Context?) {
            // Swiping the card to the top hides the banner through the IBannerView passed to this
            // method.
            rootView?.setOnTouchToTopListener(object :
                    NormalPushCardView.onTouchToTopListener {
                override fun onTouchToTop() {
                    Ymmlog.i(TAG, "onTouchToTop hide:${bannerView.toString()}")
                    onScroll()
                    bannerView?.hide()
                }
            })

            rootView?.setOnClickListener { onClick(context, it) }
        }

        override fun initData(data: OrderReceivingGuidancePushBanner?) {
            // The schema is the view URL with the payload's ti appended when ti is present; a null
            // or empty URL leaves the schema empty, which sends clicks to the fallback route.
            schema = PushUtil.addTiToViewUri(data?.referPush,data?.referPush?.viewUrl)
            Ymmlog.i(TAG, "initData pushmessae: ${data?.referPush?.viewUrl} ,schema:${schema}")
            Ymmlog.i(TAG, "initData payload: ${data?.referPush?.payload}")
            Ymmlog.i(TAG, "initData originalMessage: ${data?.referPush?.originalMessage}")
            pushMessage = data?.pushMessage
            pushMessage?.let {
                title?.text = it.title
                content?.text = it.text
                // optString yields an empty string when buttonDesc is missing, so the button then
                // shows no text.
                button?.text = it.payload.optString("buttonDesc")
                roundId = it.payload.optString("roundId","")

            }


        }

        private fun onClick(context: Context?, view: View) {

            // The tap is tracked before navigation, whichever route is taken afterwards.
            ModuleHelper.getTracker().tap("order_receiving_guidance","click_order_receiving_guidance_btn").region("order_receiving_guidance").track()
            if (!TextUtils.isEmpty(schema)) {
                Ymmlog.i(TAG, "onClick $schema")
                // Appends isExternal=false to the schema as an extra query parameter.
                IntentUtil.start(context!!, "$schema&isExternal=false")
            }else{//兜底逻辑
                                IntentUtil.start(ShortDistanceContextUtil.get(), "ymm://shortdistance/orderreceivingguidance?isExternal=false&roundId=${roundId}")
            }
        }

        private fun onScroll() {
        }


    }

    companion object {
        /**
         * desc : 标记日志
         */
        const val TAG = "SDORGPB"
        /**
         * desc : 页面名
         */
        const val PAGE_NAME = "order_receiving_guidance"
    }


}
