/*
 * Handles one push business type, for the driver client only. On arrival it logs the push and
 * records a counter metric. When the notification is ready it picks one of three routes: an
 * EventBus event for the short-distance page when that page is showing, an in-app banner when the
 * app is in the foreground, or a system notification otherwise. Sound comes either from the push's
 * online sound URLs or from a lazily created TTS speaker that reads push.speech. The speaker is
 * held in the companion object, so every instance shares it.
 */
package com.lorvonix.biz.shortdistance.push

import android.content.Context
import android.media.AudioAttributes
import android.text.TextUtils
import com.mb.framework.MBModule
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance
import com.lorvonix.biz.shortdistance.ui.pushbanner.OrderReceivingGuidancePushBanner
import com.lorvonix.biz.shortdistance.util.ClientUtil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PushUtil
import com.lorvonix.lib.appbanner.BannerManager
import com.lorvonix.lib.appbanner.OnBannerFinishedListener
import com.lorvonix.lib.commonbusiness.ymmbase.util.ActivityStack
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.notification.NotificationModularCenter
import com.lorvonix.lib.notification.PushNotifiable
import com.lorvonix.lib.notification.VocalPushNotifiable
import com.lorvonix.lib.push.PlayTimer
import com.lorvonix.lib.push.PushConsumer
import com.lorvonix.lib.push.PushMessage
import com.lorvonix.lib.push.PushModularCenter
import com.lorvonix.lib.tracker.service.tracker.model.Metric
import com.lorvonix.lib.tts.SpeakListenerCompat
import com.lorvonix.lib.tts.Speaker
import com.lorvonix.lib.tts.TtsHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class ShortDistanceOrderReceivingGuidancePush : ShortDistancePushInit {

    override fun register() {
        // On a non-driver client nothing is registered, so this class never handles pushes there.
        if (ClientUtil.isDriverClient()) {
            registerPush()
        }
    }

    override fun unRegister() {
    }

    fun registerPush() {
        Ymmlog.d(TAG, "registerPush")
        val coreBiz = MBModule.of(ModuleHelper.MODULE_NAME).getCoreBiz(PushModularCenter::class.java)
        // The consumer is registered with the push center under BIZ_TYPE, and its two callbacks
        // below do the work.
        coreBiz.register(BIZ_TYPE, object : PushConsumer() {
            override fun consumeOnPushArrive(context: Context?, pushMessage: PushMessage?) {
                Ymmlog.d(TAG, "consumeOnPushArrive $pushMessage")
                // The metric is recorded even when pushMessage is null, and its tags fall back to
                // placeholder values.
                super.consumeOnPushArrive(context, pushMessage)
                uploadMetric(pushMessage)
            }

            override fun consumeOnNotificationReady(
                context: Context?, message: PushMessage?, timer: PlayTimer?
            ) {
                Ymmlog.d(TAG, "consumeOnNotificationReady $message")
                // A null message returns here without ending the timer turn.
                message ?: return
                // 如果短途货源页面前台展示了，在页面内直接展示弹框
                if (ShortDistanceRnFragment.isPageShow()) {
                    Ymmlog.d(TAG, "consumeOnNotificationReady listen page is show")
                    EventBus.getDefault().post(OrderReceivingGuidance().also {
                        it.pageUrl = message.viewUrl
                    })
                    timer?.endThisTurn()
                    return
                }
                initSpeaker()
                val activityStack = ActivityStack.getInstance()
                // isShown decides between foreground (banner) and background (system
                // notification).
                if (activityStack.isShown) {
                    Ymmlog.d(TAG, "App Foreground")
                    showBanner(message, timer)
                } else {
                    showNotification(message, timer)
                }
            }
        })
    }

    /**
     * Creates the shared speaker only on the first call and keeps it after that; it plays speech
     * with notification-ringtone usage.
     */
    private fun initSpeaker() {
        if (speaker == null) {
            speaker = TtsHelper.fork(SCENE_SHORT_DISTANCE, 8192)
            speaker!!.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH) // 符合语音内容
                .build()
        }
    }

    private fun uploadMetric(message: PushMessage?) {
        // Each arrival adds 1.0 to the counter. When the message is null, the expired tag becomes
        // true and the other tags become placeholder text.
        val metric = Metric.create("push_arrive_cargomatch_dispatcher", "Counter", 1.0)
        metric.appendTag("pushId", message?.pushId ?: "pushMessage is null")
        metric.appendTag("notificationType", message?.pushBizType ?: "pushMessage is null")
        metric.appendTag("expired", message?.isExpired ?: true)
        ModuleHelper.getTracker().monitor(metric).track()
    }

    private fun showBanner(push: PushMessage, timer: PlayTimer?) {
        val orderReceivingGuidancePushBanner = OrderReceivingGuidancePushBanner(push)
        // This is computed once and reused in the listener below. With online sound, the banner
        // finishing ends the turn; without it, the TTS callbacks end it.
        val isOnLineSound = isOnlineSoundSolution(push)
        if (isOnLineSound) {
            orderReceivingGuidancePushBanner.onlineSoundUrl = push.soundUrl
        }
        orderReceivingGuidancePushBanner.onBannerFinishedListener = object : OnBannerFinishedListener {
            override fun onBannerFinished(viewType: String?) {
                if (isOnLineSound) {
                    timer?.endThisTurn()
                }
                orderReceivingGuidancePushBanner.onBannerFinish()
            }
        }
        try {
            // A missing or non-positive duration, e.g. 0, leaves the banner's own duration in
            // place; a value such as 3000 replaces it.
            val duration = push.payload.optLong("duration")
            if (duration > 0) {
                orderReceivingGuidancePushBanner.duration = duration
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        BannerManager.getInstance().sendNotifyMessage(orderReceivingGuidancePushBanner)
        // Speech starts after the banner is queued. Both the finish callback and the error
        // callback end the turn, so a failed speech still releases the timer.
        if (!isOnLineSound) {
            initSpeaker()
            speaker?.speak(push.speech, object : SpeakListenerCompat() {
                override fun onSpeakFinish(speaker: Speaker, tag: String) {
                    timer?.endThisTurn()
                }

                override fun onError(speaker: Speaker, tag: String, errorCode: Int, errorMsg: String) {
                    timer?.endThisTurn()
                }
            })
        }
    }

    private fun showNotification(message: PushMessage?, timer: PlayTimer?) {
        Ymmlog.d(TAG, "App Background $message")
        if (message == null) {
            return
        }
        // On the online-sound path, playback is handed to a VocalPushNotifiable whose id is the
        // timer's current queue number; no TTS is used and no turn is ended here.
        if (isOnlineSoundSolution(message)) {
            Ymmlog.d(TAG, "showNotification isOnlineSoundSolution")
            val coreBiz = MBModule.of(ModuleHelper.MODULE_NAME).getCoreBiz(NotificationModularCenter::class.java)
            coreBiz.notify(
                NOTIFICATION_TAG,
                timer!!.currentQueueNumber,
                VocalPushNotifiable.Builder(message)
                    .viewUri(
                        PushUtil.addTiToViewUri(message)
                    )
                    .build()
            )
        } else {
            Ymmlog.d(TAG, "showNotification speaker")
            // Posts a plain notification under NOTIFICATION_TAG, then reads the speech aloud,
            // ending the turn on finish or error as the banner path does.
            val pushNotifiable =
                PushNotifiable.Builder(message).viewUri(PushUtil.addTiToViewUri(message)).build()
            val coreBiz = MBModule.of(ModuleHelper.MODULE_NAME).getCoreBiz(NotificationModularCenter::class.java)
            coreBiz.notify(NOTIFICATION_TAG, pushNotifiable)

            initSpeaker()
            speaker?.speak(message.speech, object : SpeakListenerCompat() {
                override fun onSpeakFinish(speaker: Speaker, tag: String) {
                    timer?.endThisTurn()
                }

                override fun onError(speaker: Speaker, tag: String, errorCode: Int, errorMsg: String) {
                    timer?.endThisTurn()
                }
            })
        }
    }

    companion object {
        const val TAG = "SDORGPUSH"
        const val SCENE_SHORT_DISTANCE = "SHORT_DISTANCE"
        const val BIZ_TYPE = "300066"
        const val NOTIFICATION_TAG = "SHORT_DISTANCE_GUIDE_NOTIFICATION"
        const val THRESHOLD = 5000L

        /**
         * Returns true for a non-empty soundUrl or any non-null soundSegmentUrls, even an empty
         * list. A null message gives false, and so do soundUrl "" with null segments.
         */
        private fun isOnlineSoundSolution(message: PushMessage?): Boolean {
            if (!TextUtils.isEmpty(message?.soundUrl)) {
                return true
            }
            if (message?.soundSegmentUrls != null) {
                return true
            }
            return false
        }

        // speaker tts
        var speaker: Speaker? = null
    }
}
