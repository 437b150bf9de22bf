/*
 * Binds an order-receiving guidance notification to a card in the home list, showing a title,
 * subtitle, button text and a countdown. bindData fills the views and wires two click listeners,
 * and updatePlaySec lets the caller push new remaining seconds into the timer between binds.
 * Tapping the card tracks the click and opens the item's page URL. Tapping the timer tracks how
 * long the card was shown and posts a close event carrying the item on the default EventBus.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.view.NotificationCardTimerTipView
import com.lorvonix.biz.shortdistance.model.event.NotificationCardCloseEvent
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.TimeUtil
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.SpmUtil
import com.lorvonix.lib.xavier.XRouter
import org.greenrobot.eventbus.EventBus

class ShortDistanceNotificationOrderReceivingGuidance(itemView: View) : RecyclerView.ViewHolder(itemView),
    ShortDistanceNotificationBaseHolder {

    private var pushTitle: TextView = itemView.findViewById(R.id.push_title)
    private var pushContent: TextView = itemView.findViewById(R.id.push_content)
    private var pushButton: TextView = itemView.findViewById(R.id.push_button)
    private var timerTipView: NotificationCardTimerTipView = itemView.findViewById(R.id.push_timer)

    /**
     * Wall-clock milliseconds of the last full bind. The close tap subtracts it to report
     * stay_time: bound at 10 000 and closed at 13 500 gives 3 500.
     */
    private var bindTime: Long = 0
    private var data: NotificationItem? = null

    override fun updatePlaySec(second: Int) {
        timerTipView.setSecond(second)
    }

    override fun bindData(item: NotificationItem) {
        // An equal item only refreshes the countdown, so the listeners, bindTime and the exposure
        // event are not redone on every rebind.
        if (data == item) {
            timerTipView.setSecond(item.getLeftSec())
            return
        }
        // Other notification types are ignored, and the previous content and listeners stay in
        // place.
        if (item !is OrderReceivingGuidance) {
            return
        }
        data = item
        bindTime = System.currentTimeMillis()
        pushTitle.setText(item.title)
        pushContent.setText(item.subTitle)
        pushButton.setText(item.button)
        timerTipView.setSecond(item.getLeftSec())
        itemView.setOnClickListener {
            ModuleHelper.getTracker().tap("New_MonitorList", "click_guide").param("Click_time", TimeUtil.getCurrentDateTime()).region("Message_module").track()

            // With an empty page URL the tap is still tracked, but nothing opens.
            if (!TextUtils.isEmpty(item.getPageUrl())) {
                Ymmlog.i("SDORGPB", "onClick " + item.getPageUrl())
                // uri 相关参数添加
                val builder: Uri.Builder = Uri.parse(item.getPageUrl()).buildUpon()
                builder.appendQueryParameter("isExternal", "false")
                builder.appendQueryParameter("amh-refer-spm",
                                             SpmUtil.spm("New_MonitorList", "Message_module", "click_guide"))
                XRouter.resolve(itemView.context, builder.build()).start(itemView.context)
            }
        }
        timerTipView.setOnClickListener {
            ModuleHelper.getTracker().tap("New_MonitorList", "click_guide_close").param("stay_time",
                                                                                               System.currentTimeMillis() - bindTime).param("Click_time", TimeUtil.getCurrentDateTime()).region("Message_module").track()

            EventBus.getDefault().post(NotificationCardCloseEvent(item))
        }
        // Sent once per full bind, after the views are filled.
        ModuleHelper.getTracker().exposure("New_MonitorList", "exposure_guide").region("Message_module").track()
    }
}
