/*
 * Notification-card holder that shows one advert image and a countdown tip. bindData() builds an
 * Advertisement from an Advert item and feeds it to the image view, while binding an equal item
 * again only refreshes the countdown. updatePlaySec() pushes the ticking seconds, the attach and
 * detach methods toggle the image's manual visibility, and tapping the timer posts a
 * NotificationCardCloseEvent on the default EventBus.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.view.NotificationCardTimerTipView
import com.lorvonix.biz.shortdistance.model.event.NotificationCardCloseEvent
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.model.list.notification.advert.Advert
import com.lorvonix.lib.advert.data.Advertisement
import com.lorvonix.lib.advert.view.image.AdvertisementImageView
import com.lorvonix.lib.log.statistics.Ymmlog

import org.greenrobot.eventbus.EventBus

class ShortDistanceNotificationAdvert(itemView: View) : RecyclerView.ViewHolder(itemView), ShortDistanceNotificationBaseHolder {
    /**
     * The last Advert bound; bindData compares against it with == to skip rebuilding.
     */
    private var data: NotificationItem? = null
    private val tabPageName: String = "shortcargo"
    private val advertImage: AdvertisementImageView = itemView.findViewById(R.id.advert_image)
    private val timerTipView: NotificationCardTimerTipView = itemView.findViewById(R.id.advert_timer)

    init {
        val context = itemView.context
        // Lifecycle binding happens only when the view's context is an Activity; other contexts
        // skip it.
        if (context is Activity) {
            advertImage.bindLifecycle(context)
        }
        advertImage.setMainTabPageName(tabPageName)
        advertImage.bindPage("New_MonitorList")
    }

    /**
     * These are plain methods, not ViewHolder overrides, so nothing calls them unless the owner of
     * this holder does.
     */
    fun onViewAttachedToWindow() {
        Ymmlog.i("SDadvert", "onViewAttachedToWindow")
        advertImage.setManualVisible(true)
    }

    fun onViewDetachedFromWindow() {
        Ymmlog.i("SDadvert", "onViewDetachedFromWindow")
        advertImage.setManualVisible(false)
    }

    override fun updatePlaySec(second: Int) {
        timerTipView.second = second
    }

    override fun bindData(item: NotificationItem) {
        // == uses the item's equals, so an equal item only refreshes leftSec. A different item
        // that is not an Advert is ignored and leaves data unchanged.
        if (data == item) {
            timerTipView.second = item.leftSec
            return
        }
        if (item is Advert) {
            Ymmlog.i("SDadvert", "notification advert bindData")
            data = item
            val advertisement = Advertisement()
            advertisement.setAdvertId(item.advertId)
            advertisement.setPositionCode(item.positionCode)
            advertisement.setPictureUrl(item.imageUrl)
            advertisement.setUrl(item.jumpUrl)
            advertisement.setUtmCampaign(item.utmCampaign)
            advertisement.setWidth(item.width)
            advertisement.setHeight(item.height)
            // The list passed to the image view always holds exactly this one advertisement.
            val dataList: MutableList<Advertisement> = ArrayList()
            dataList.add(advertisement)
            advertImage.onAdDataReady(1, dataList)
            advertImage.setMainTabPageName(tabPageName)
            val context = itemView.context
            if (context is Activity) {
                advertImage.bindLifecycle(context)
            }
            advertImage.bindPage("New_MonitorList")
            timerTipView.second = item.leftSec
            // The listener captures this item, so the close event carries the item bound at that
            // time. Binding another advert replaces the listener.
            timerTipView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventBus.getDefault().post(NotificationCardCloseEvent(item))
                }
            })
        }
    }
}
