/*
 * Binds one notification task card in a RecyclerView list and runs the actions behind it. bindData
 * fills the views from a Task on its first bind. When it is rebound with an equal item, it only
 * refreshes the countdown text. The click listeners it installs capture that Task: a tap may first
 * receive the task over the network, then either open an H5 page through XRouter or report a reach
 * and share a mini program card. Results and taps go out as EventBus events so the list can
 * refresh or remove the card, and the holder keeps the current item, bind time, last tap time and
 * a cached share image between calls.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mb.lib.network.core.BizCallback
import com.mb.lib.network.error.ErrorInfo
import com.mb.lib.network.response.BaseResponse
import com.wlqq.phantom.communication.CommunicationServiceManager
import com.wlqq.phantom.communication.IService
import com.wlqq.phantom.communication.MethodNotFoundException
import com.lorvonix.biz.share.bean.ShareBuilder
import com.lorvonix.biz.share.bean.ShareInfoBean
import com.lorvonix.biz.share.callback.ShareResultCallback
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.view.NotificationCardProgressView
import com.lorvonix.biz.shortdistance.biz.home.view.NotificationCardTimerTipView
import com.lorvonix.biz.shortdistance.model.event.NeedRefreshNotificationTaskEvent
import com.lorvonix.biz.shortdistance.model.event.NotificationCardCloseEvent
import com.lorvonix.biz.shortdistance.model.event.RefreshNotificationTaskEvent
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.model.list.notification.task.ReceiveTaskResponse
import com.lorvonix.biz.shortdistance.model.list.notification.task.Task
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.TimeUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.ToastUtil
import com.lorvonix.lib.loader.ImageLoader
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.SpmUtil
import com.lorvonix.lib.util.DensityUtil
import com.lorvonix.lib.xavier.XRouter

import org.greenrobot.eventbus.EventBus

class ShortDistanceNotificationTask(itemView: View) : RecyclerView.ViewHolder(itemView),
    ShortDistanceNotificationBaseHolder {

    /**
     * Log tag used by every Ymmlog call in this holder.
     */
    private val TAG = "SDTask"

    private val taskIcon: ImageView = itemView.findViewById(R.id.task_icon)
    private val taskSubtitle: TextView = itemView.findViewById(R.id.task_subTitle)
    private val taskExpirationDate: TextView = itemView.findViewById(R.id.task_expiration_date)
    private val taskProgressContent: TextView = itemView.findViewById(R.id.task_progress_content)
    private val taskProgress: NotificationCardProgressView = itemView.findViewById(R.id.task_progress)
    private val taskButton: TextView = itemView.findViewById(R.id.task_button)
    private val taskPrice: TextView = itemView.findViewById(R.id.task_price)
    private val timerTipView: NotificationCardTimerTipView = itemView.findViewById(R.id.task_timer)
    /**
     * Wall-clock milliseconds of the last full bind; the close tap subtracts it from the current
     * time to report how long the card stayed shown.
     */
    private var bindTime: Long = 0

    /**
     * Item last fully bound. It is compared with equals to choose the light refresh path, and by
     * identity to drop image loads that finish after the holder shows another item.
     */
    private var data: NotificationItem? = null

    /**
     * Millisecond durations that getLeftTime compares against to pick the largest unit; these are
     * Int values mixed with the Long argument.
     */
    private val dayTime = 1000 * 60 * 60 * 24
    private val hourTime = 1000 * 60 * 60
    private val minuteTime = 60 * 1000
    private val secondTime = 1000

    /**
     * Compared against Task.buttonType in the click listener and in receiveTask to choose what a
     * tap does and which refresh event follows.
     */
    private var noActionType = 1
    private val jumpType = 2
    private var shareType = 3
    /**
     * Value of Task.needSetTask meaning the task must be received through the network before its
     * button action runs.
     */
    private val NEED_RECEIVE_TASK = 1
    private val appId = "YOUR_MINI_PROGRAM_ID" /*小程序的原始ID*/

    /**
     * elapsedRealtime of the last accepted card tap. It lives on the holder rather than in the
     * listener, so the one-second debounce also spans rebinds.
     */
    private var lastClickTime:Long = 0
    private val oneSecond = 1000L

    /**
     * Forwards a remaining-seconds count to the timer tip view without touching any other view.
     */
    override fun updatePlaySec(second: Int) {
        timerTipView.setSecond(second)
    }

    /**
     * Share image for the current item. It is filled by a Glide load and read when sharing, and it
     * stays null until a load for the still-bound item succeeds.
     */
    private var miniAppBitmap: Bitmap? = null

    @SuppressLint("SetTextI18n")
    override fun bindData(item: NotificationItem) {

        Ymmlog.i(TAG, "bindData item:$item,this.data:${data}")

        // Rebinding an equal Task skips all view setup, listeners and exposure tracking. Items
        // that are not a Task match neither branch and leave the views as they were.
        if (item is Task && data == item) {

            // -1 means there is no timer value, so the tip view keeps whatever it showed.
            if (item.leftSec != -1) {
                timerTipView.setSecond(item.leftSec)
            }
            // Only when no status title is shown and between 0 and 60 seconds remain does the
            // expiration line switch to a per-second countdown.
            if (TextUtils.isEmpty(item.taskStatusTitle)
                && item.taskLeftSec >= 0 && 60 >= item.taskLeftSec) {

                taskExpirationDate.text = "距离结束:${item.taskLeftSec}秒"
            }
            return
        } else if (item is Task) {
            /*填数据*/
            data = item
            bindTime = System.currentTimeMillis()
            // The previous item's thumbnail is not this item's.
            miniAppBitmap = null

            // Divides amount by 100 with two decimals, then trims one trailing zero and any ".0".
            // For example, 150 gives "1.50" then "1.5"; 100 gives "1.00", "1.0", then "1"; a null
            // amount gives "0".
            val amount = String.format("%.2f", (item.amount?.toInt() ?: 0) / 100.0).let {
                if (it.endsWith("0")) {
                    it.substring(0, it.length-1).replace(".0", "")
                } else {
                    it
                }
            }
            // Fills the subtitle template case-insensitively by removing "${" and "}" and
            // replacing the words num and amount. With num "3" and amount "1.5", "${num} for
            // ${amount}" becomes "3 for 1.5"; a null num becomes "0".
            taskSubtitle.text = item.taskCenterSubtitle.replace(
                "\${",
                "",
                true
            ).replace("num", item.num ?: "0", true).replace("amount", amount, true).replace("}","", true)

            // Unlike the refresh path, this sets the timer even when leftSec is -1.
            timerTipView.setSecond(item.leftSec)

            taskButton.text = item.buttonText
            // A status title, when present, replaces the computed time left.
            if (TextUtils.isEmpty(item.taskStatusTitle)) {
                taskExpirationDate.text = getLeftTime(item.effectiveDate)
            } else {
                taskExpirationDate.text = item.taskStatusTitle
            }
            taskProgressContent.text = getProgressContent(item)
            taskProgress.setProgress(item.progressStart, item.progressEnd)
            ImageLoader.with(itemView.context).load(item.taskIcon).into(taskIcon)

            // Share-type cards start loading the mini program image at bind time, so a tap can
            // usually share it without waiting.
            if (item.buttonType == shareType) {//分享 下载小程序预留图片
                Glide.with(itemView.context).asBitmap().load(item.miniImage).into(object :
                    SimpleTarget<Bitmap>() {

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        Ymmlog.i(TAG, "bindData onLoadFailed")
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        Ymmlog.i(TAG, "bindData onResourceReady")
                        // A load that ends after the holder was bound to another item is dropped.
                        if (data === item) miniAppBitmap = resource
                    }

                })
            }

            // The price is built from the already formatted amount string; with no amount the
            // price text is cleared.
            if (item.amount != null) {
                taskPrice.text = getPrice(amount)
            } else {
                taskPrice.text = ""
            }

            // Here the disabled flag only changes the background; the click listener checks it
            // again to stop the action.
            if (item.buttonDisabled) {
                taskButton.setBackgroundResource(R.drawable.bg_notification_task_button_disabled)

            } else {
                taskButton.setBackgroundResource(R.drawable.bg_notification_task_button)
            }

            // The listener is replaced on every full bind and captures this item, so taps always
            // act on the Task bound last.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps within one second of the last accepted tap are ignored entirely,
                    // tracking included.
                    if (SystemClock.elapsedRealtime() < lastClickTime + oneSecond) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    // Tracking runs before the disabled check, so taps on a disabled button are
                    // still reported.
                    ModuleHelper.tracker.tap(
                        "New_MonitorList",
                        "click_task")
                        .param(
                            "Click_time",
                            TimeUtil.getCurrentDateTime()).region(
                            "Message_module")
                        .track()
                    if (item.buttonDisabled) {
                        return
                    }
                    // The refresh request is posted on every enabled tap, before any network call
                    // starts.
                    EventBus.getDefault().post(NeedRefreshNotificationTaskEvent())
                    //需要先领取任务
                    if (isNeedReceiveTask(item)) {
                        // receiveTask is asynchronous; the button-type handling below runs at once
                        // without waiting for its result.
                        receiveTask(item)
                    }
                    //根据按钮类型去处理对应的事件
                    if (item.buttonType == jumpType) {
                        EventBus.getDefault().post(NeedRefreshNotificationTaskEvent())
                        // Appends the spm referrer parameter to the H5 url before routing to it.
                        val builder = Uri.parse(item.h5Url).buildUpon()
                        builder.appendQueryParameter(
                            "amh-refer-spm",
                            SpmUtil.spm("New_MonitorList",
                                "Message_module",
                                "click_task"))
                        XRouter.resolve(v.context, builder.build()).start(v.context)
                    } else if (item.buttonType == shareType) {//分享
                        // Reports the reach with the button type as eventType, then shares at
                        // once.
                        doReach(item.taskId, item.buttonType)
                        getShareBitmap(item)
                    }

                }

            })


            // Tapping the timer view tracks the time since bind and asks listeners to close this
            // card.
            timerTipView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    ModuleHelper.tracker.tap(
                        "New_MonitorList",
                        "click_task_close")
                        .param(
                            "stay_time",
                            System.currentTimeMillis() - bindTime)
                        .param(
                            "Click_time",
                            TimeUtil.getCurrentDateTime()).region(
                            "Message_module").track()

                    EventBus.getDefault().post(NotificationCardCloseEvent(item))
                }

            })

            // Exposure is tracked on each full bind but not on the equal-item refresh.
            ModuleHelper.tracker.exposure(
                "New_MonitorList",
                "exposure_task").region(
                "Message_module").track()

        }
    }

    private fun isNeedReceiveTask(item: Task): Boolean {
        return item.needSetTask == NEED_RECEIVE_TASK
    }

    /**
     * Picks the largest unit that fits. For example, 90,000,000 ms is 1 day with 3,600,000 left,
     * giving 1 day and 1 hour. The hour part is dropped when it is zero, and 1,000 ms or less
     * gives an empty string.
     */
    private fun getLeftTime(leftTime: Long): String {
        return if (leftTime >= dayTime) {
            val day = leftTime/dayTime
            val hour = (leftTime%dayTime)/(hourTime)

            if (hour > 0) {
                "距离结束:${day}天${hour}小时"
            } else {
                "距离结束:${day}天"
            }
        } else if (leftTime >= hourTime) {
            "距离结束:${leftTime/hourTime}小时"
        } else if (leftTime >= minuteTime) {
            "距离结束:${leftTime/minuteTime}分钟"
        } else if (leftTime > secondTime) {
            "距离结束:${leftTime/secondTime}秒"
        } else {
            ""
        }
    }

    /**
     * "已完成(" is four characters, so the spans from index 4 cover exactly the progressStart digits.
     * For example, 12 of 20 colours and bolds "12".
     */
    private fun getProgressContent(item: Task): Spannable {
        val content = "已完成(${item.progressStart}/${item.progressEnd})"
        val contentSpan = SpannableString.valueOf(content)
        contentSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF5B00")),
            4,
            4 + item.progressStart.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        contentSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            4,
            4 + item.progressStart.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return contentSpan
    }

    /**
     * For "1.5" the text is "1.5元": all of it orange, the number 14dp and bold, and the trailing
     * unit character 9dp.
     */
    private fun getPrice(amount: String): Spannable {
        val priceSpan = SpannableString.valueOf("${amount}元")
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FF5B00"))
        val bigFontSpan = AbsoluteSizeSpan(DensityUtil.dip2px(itemView.context, 14f))
        val smallFontSpan = AbsoluteSizeSpan(DensityUtil.dip2px(itemView.context, 9f))
        priceSpan.setSpan(colorSpan, 0, priceSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceSpan.setSpan(bigFontSpan, 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceSpan.setSpan(StyleSpan(Typeface.BOLD), 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceSpan.setSpan(smallFontSpan, amount.length, priceSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return priceSpan
    }

    /**
     * Shares at once with the cached image, which may be null. When it is null, a fresh load fills
     * the cache for a later share, and only if the holder still shows this item.
     */
    private fun getShareBitmap(item: Task) {
        doShare(miniAppBitmap, item)

        if (miniAppBitmap == null) {
            Glide.with(itemView.context).asBitmap().load(item.miniImage).into(object :
                SimpleTarget<Bitmap>() {

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Ymmlog.i(TAG, "getShareBitmap onLoadFailed")
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Ymmlog.i(TAG, "getShareBitmap onResourceReady")
                    if (data === item) miniAppBitmap = resource

                }

            })
        }
    }

    /**
     * Builds a one-entry share list with the mini program option and result logging, then hands it
     * to the "MbShareService" communication service. If that service is absent nothing happens,
     * and a missing "share" method is only printed.
     */
    private fun doShare(bitmap: Bitmap?, item: Task) {

        val list: MutableList<ShareInfoBean> = ArrayList()
        val bean = ShareInfoBean(item.miniShareText, "", "", "")
        bean.channelCode = 1
        bean.miniProgramOption = ShareInfoBean.MiniProgramOption("https://static.share.example/shareDown",
            item.shareUrl,
            appId,
            bitmap)
        list.add(bean)

        val resultCallback = object: ShareResultCallback {

            override fun onShareFinish() {
                Ymmlog.i(TAG, "share mini app onShareFinish")
            }

            override fun onShareFail() {
                Ymmlog.i(TAG, "share mini app onShareFail")
            }

        }
        val shareBuilder = ShareBuilder(itemView.context, list)
        shareBuilder.shareResultCallback = resultCallback

        val iService: IService? = CommunicationServiceManager.getService("MbShareService")
        if (iService != null) {
            try {
                iService.call("share", arrayOf<Any>(shareBuilder))
            } catch (e: MethodNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the task id to noticeReceiveTask and reports the outcome through toasts and refresh
     * events.
     */
    private fun receiveTask(task: Task) {
        val map: MutableMap<String, Int> = HashMap()
        map["taskId"] = task.taskId
        ModuleHelper.network.getService(SDApi::class.java).noticeReceiveTask(map)
            .enqueue(object: BizCallback<ReceiveTaskResponse>() {

                override fun onBizSuccess(response: ReceiveTaskResponse?) {
                    Ymmlog.i(TAG, "receiveTask:${response?.isSuccess}")
                    // The success toast needs both the response flag and data.res to be true; a
                    // refresh event is posted either way.
                    if (response?.isSuccess == true && response.data?.res == true) {
                        ToastUtil.showToast(itemView.context, "领取成功")
                    }
                    // Cards with no button action get RefreshNotificationTaskEvent; all other
                    // types get NeedRefreshNotificationTaskEvent.
                    if (task.buttonType == noActionType) {
                        EventBus.getDefault().post(RefreshNotificationTaskEvent())
                    } else {
                        EventBus.getDefault().post(NeedRefreshNotificationTaskEvent())
                    }
                }

                // Returns true for every error; only business errors show a toast and post
                // RefreshNotificationTaskEvent.
                override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                    if (errorInfo != null && errorInfo.isBizError) {
                        ToastUtil.showToast(itemView.context, "抱歉，领取失败")
                        EventBus.getDefault().post(RefreshNotificationTaskEvent())
                    }
                    return true
                }

            })
    }

    /**
     * Reports a reach for the task; success and error alike post NeedRefreshNotificationTaskEvent.
     */
    private fun doReach(taskId: Int, eventType: Int) {
        val map: MutableMap<String, Int> = HashMap()
        map["taskId"] = taskId
        map["eventType"] = eventType //类型
        ModuleHelper.network.getService(SDApi::class.java).noticeDoReach(map)
            .enqueue(object: BizCallback<BaseResponse>() {

                override fun onBizSuccess(response: BaseResponse?) {
                    Ymmlog.i(TAG, "doReach:${response?.isSuccess}")
                    EventBus.getDefault().post(NeedRefreshNotificationTaskEvent())
                }

                override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                    Ymmlog.i(TAG, "doReach:interceptError")
                    EventBus.getDefault().post(NeedRefreshNotificationTaskEvent())
                    return true
                }

            })
    }

}
