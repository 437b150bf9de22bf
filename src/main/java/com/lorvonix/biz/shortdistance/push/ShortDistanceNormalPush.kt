/*
 * Registers a push consumer for one business type on driver clients and turns each incoming cargo
 * push into either an in-app banner or a system notification, played through text-to-speech or
 * online sound. Arrival only records a counter metric; the real work happens when the notification
 * is ready. In the foreground it posts an EventBus event, forwards the cargo id, and synchronously
 * fetches cargo details with the last known location before showing a banner. In the background it
 * shows a notification and posts the same event. Speech and banner paths end the PlayTimer's turn
 * with endThisTurn when playback finishes, and several failure paths end it as well. One static
 * Speaker is created lazily and reused for every message.
 */
package com.lorvonix.biz.shortdistance.push

import android.content.Context
import android.media.AudioAttributes
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import com.mb.framework.MBModule
import com.mb.lib.network.core.Call
import com.lorvonix.biz.shortdistance.biz.home.service.CargoMatchPluginService
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoReq
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoResp
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceGoodsPublishNotifyEvent
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.ui.pushbanner.CargoMatchPushBanner
import com.lorvonix.biz.shortdistance.util.ClientUtil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PushUtil
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.appbanner.BannerManager
import com.lorvonix.lib.appbanner.OnBannerFinishedListener
import com.lorvonix.lib.commonbusiness.ymmbase.util.ActivityStack
import com.lorvonix.lib.commonbusiness.ymmbase.util.JsonUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationService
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
import com.lorvonix.lib.util.AdjustTime
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class ShortDistanceNormalPush : ShortDistancePushInit {

    /**
     * Nothing is registered unless ClientUtil reports a driver client.
     */
    override fun register() {
        if (ClientUtil.isDriverClient()) {
            registerPush()
        }
    }

    override fun unRegister() {
    }

    fun registerPush() {
        Ymmlog.d(TAG, "registerPush")
        // Registers under BIZ_TYPE with the module's PushModularCenter, so only pushes of that
        // type reach these callbacks.
        MBModule.of(ModuleHelper.MODULE_NAME).getCoreBiz(PushModularCenter::class.java)
            .register(BIZ_TYPE, object : PushConsumer() {
                override fun consumeOnPushArrive(context: Context, pushMessage: PushMessage) {
                    Ymmlog.d(TAG, "consumeOnPushArrive $pushMessage")
                    // The base handling runs before the metric is uploaded.
                    super.consumeOnPushArrive(context, pushMessage)
                    uploadMetric(pushMessage)
                }

                override fun consumeOnNotificationReady(context: Context?, message: PushMessage?, timer: PlayTimer?) {
                    Ymmlog.d(TAG, "consumeOnNotificationReady $message")
                    message ?: return
                    // The speaker is set up before branching because both the banner path and the
                    // notification path may speak.
                    initSpeaker()
                    // Foreground versus background is decided once here; getCargoInfo checks it
                    // again after its network call.
                    if (ActivityStack.getInstance().isShown) {
                        Ymmlog.d(TAG, "App Foreground")
                        val jsonObject = message.payload
                        if (jsonObject != null) {
                            try {
                                val event = ShortDistanceGoodsPublishNotifyEvent()
                                // optLong yields 0 when cargoId is absent or not numeric, so the
                                // event may carry 0.
                                event.cargoId = jsonObject.optLong(CARGO_ID)
                                event.bizType = BIZ_TYPE
                                EventBus.getDefault().post(event)
                                CargoMatchPluginService.transferShortDistancePush(event.cargoId)
                                Ymmlog.i(TAG, "sendEvent:" + event.cargoId)
                                val lastSuccessLatLon = ApiManager.getImpl(LocationService::class.java)
                                    .getLastSuccessLatLon(ShortDistanceContextUtil.get())
                                // Without a last successful location, both coordinates are sent as
                                // 0.0.
                                var lng = 0.0
                                var lat = 0.0
                                if (lastSuccessLatLon != null) {
                                    lat = lastSuccessLatLon.latitude
                                    lng = lastSuccessLatLon.longitude
                                }
                                // The constructor takes longitude before latitude, in this order:
                                // push id, lng, lat, cargo id, push biz type.
                                val req: PushCargoInfoReq = PushCargoInfoReq(
                                    message.pushId,
                                    lng,
                                    lat,
                                    jsonObject.optLong(CARGO_ID),
                                    message.pushBizType)
                                // getCargoInfo runs the request with execute(), so this callback
                                // blocks until the response arrives or the request fails.
                                getCargoInfo(req, message, timer)
                            } catch (e: Exception) {
                                Ymmlog.e(TAG, e.message)
                                e.printStackTrace()
                                timer?.endThisTurn()
                            }
                        } else {
                            Ymmlog.e(TAG, "jsonobject is null")
                            timer?.endThisTurn()
                        }
                    } else {
                        // The background path fetches no cargo info and skips the plugin service;
                        // it shows the notification first and then posts the event.
                        showNotification(message,timer)
                        val jsonObject = message.payload
                        jsonObject?.let {
                            try {
                                val event = ShortDistanceGoodsPublishNotifyEvent()
                                event.cargoId = jsonObject.optLong(CARGO_ID)
                                event.bizType = BIZ_TYPE
                                EventBus.getDefault().post(event)
                            }catch (e:Exception){
                                Ymmlog.e(TAG, e.message)
                                e.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * The speaker is stored in the companion object, so the first call creates it and later calls
     * reuse it across messages and instances.
     */
    private fun initSpeaker() {
         if (speaker == null) {
             speaker = TtsHelper.fork(
                 SCENE_SHORT_DISTANCE, 8192);
             // Playback is tagged as notification-ringtone usage with speech content, which tells
             // the system how to route and treat the audio.
             val audioAttributes = AudioAttributes.Builder()
                 .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                 .setContentType(
                     AudioAttributes.CONTENT_TYPE_SPEECH
                 )
                 .build()
             speaker!!.setAudioAttributes(audioAttributes)
         }
    }

    /**
     * Emits a counter of 1.0 per arrival; a null message is tagged with the text "pushMessage is
     * null" and counted as expired.
     */
    private fun uploadMetric(message: PushMessage?) {
        val pushArrive = Metric.create("push_arrive_cargomatch_dispatcher", "Counter", 1.0)
        pushArrive.appendTag("pushId", message?.pushId ?: "pushMessage is null")
        pushArrive.appendTag("notificationType", message?.pushBizType ?: "pushMessage is null")
        pushArrive.appendTag("expired", if (message != null) message.isExpired else true)
        ModuleHelper.tracker.monitor(pushArrive).track()
    }

    /**
     * Elapsed time is measured around the blocking call with AdjustTime. For example, a start of
     * 1000 and an end of 7200 give 6200 ms, which exceeds THRESHOLD, so the turn ends without a
     * banner.
     */
    private fun getCargoInfo(req: PushCargoInfoReq, message: PushMessage?, playTimer: PlayTimer?) {
        val call: Call<PushCargoInfoResp> = ModuleHelper.network.getService(SDApi::class.java).cargoInfo(req)
        try {
            val start = AdjustTime.get()
            val response = call.execute()
            // A null response only logs and returns.
            if (response == null) {
                Ymmlog.i(TAG, "Fetch cargoInfo error response error")
                return
            } else {
                if ((AdjustTime.get() - start) > THRESHOLD) {
                    Ymmlog.i(TAG, "Fetch cargoInfo timeout.")
                    playTimer?.endThisTurn()
                    return
                }
                // The user may have left the app during the request, so foreground is checked
                // again; if the app is hidden, a notification is shown instead.
                if (ActivityStack.getInstance().isShown) {
                    // A null body throws here, and the catch below ends the turn.
                    val resp: PushCargoInfoResp = response.body()!!
                    Log.d(TAG, "onCargoSuccess: " + JsonUtil.toJson(resp))
                    // A banner needs data, the message and a timer; if any is missing, an existing
                    // timer's turn is ended.
                    if (resp.data == null || message == null || playTimer == null) {
                        playTimer?.endThisTurn()
                        Ymmlog.e(TAG, "cargoInfos data is null.")
                    } else {
                        showShortDistanceBanner(resp, message, playTimer)
                    }
                } else {
                    showNotification(message, playTimer)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            playTimer!!.endThisTurn()
        }
    }

    /**
     * Chooses who ends the timer turn. With online sound, the banner's finish callback ends it;
     * otherwise the TTS finish or error callback ends it.
     */
    private fun showShortDistanceBanner(res: PushCargoInfoResp, message: PushMessage, timer: PlayTimer) {
        val banner: CargoMatchPushBanner = CargoMatchPushBanner(message, res)
        // Online sound is used when the message carries a sound URL or segment URLs, or when the
        // response supplies soundSeg.
        var useOnlineSound = isOnlineSoundSolution(message) || res.data?.soundSeg != null
        if (useOnlineSound) {
            banner.onlineSoundUrl = message.soundUrl
            banner.onlineSoundSegments = res.data?.soundSeg
        }

        banner.onBannerFinishedListener = object : OnBannerFinishedListener {
            override fun onBannerFinished(viewType: String?) {
                if (useOnlineSound) {
                    timer.endThisTurn()
                }
                // onBannerFinish runs in both sound modes.
                banner.onBannerFinish()
            }
        }
        try {
            val payload = message.payload
            // getLong throws JSONException when "duration" is missing or not numeric. The banner
            // then keeps its default duration, and a zero or negative value is also ignored.
            val duration = payload.getLong("duration")
            if (duration > 0) {
                banner.duration = duration
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val context: Context? = ShortDistanceContextUtil.get()
        // Without a context no banner is shown and the device does not vibrate, but speech may
        // still play below.
        if (context != null) {
            BannerManager.getInstance().sendNotifyMessage(banner, context)
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The pattern waits 0 ms and vibrates for 100 ms; a repeat index of -1 plays it once.
            val pattern = longArrayOf(0,100)
            vibrator.vibrate(pattern,-1)
        }
        // TTS speaks only when no online sound is used, so the two audio sources do not both play.
        if (!useOnlineSound) {
            initSpeaker()
            speaker?.speak(message.speech, object : SpeakListenerCompat() {
                override fun onSpeakFinish(speaker: Speaker, tag: String) {
                    timer.endThisTurn()
                }

                override fun onError(speaker: Speaker, tag: String, errorCode: Int, errorMsg: String) {
                    timer.endThisTurn()
                }
            })
        }
    }

    /**
     * Background presentation. The online-sound branch passes the timer's current queue number to
     * notify and does not speak locally, while the other branch posts a plain notification and
     * then speaks message.speech.
     */
    private fun showNotification(message: PushMessage?, timer: PlayTimer?) {
        Ymmlog.d(TAG, "App Background $message")
        message ?: return
        if (isOnlineSoundSolution(message)) {
            Ymmlog.d(TAG, "showNotification isOnlineSoundSolution")
            val center = MBModule.of(ModuleHelper.MODULE_NAME)
                .getCoreBiz(NotificationModularCenter::class.java)
            center.notify(NOTIFICATION_TAG, timer!!.currentQueueNumber, VocalPushNotifiable.Builder(message)
                .viewUri(PushUtil.addTiToViewUri(message)).build())
        } else {
            Ymmlog.d(TAG, "showNotification speaker")
            val notifiable = PushNotifiable.Builder(message)
                .viewUri(PushUtil.addTiToViewUri(message)).build()
            val center = MBModule.of(ModuleHelper.MODULE_NAME)
                .getCoreBiz(NotificationModularCenter::class.java)
            center.notify(NOTIFICATION_TAG, notifiable)
            initSpeaker()
            // The speaker callbacks end the timer turn whether speech completes or fails.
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
        const val TAG = "SDPUSH"
        const val BIZ_TYPE = "30055"
        const val NOTIFICATION_TAG = "SHORT_DISTANCE_NOTIFICATION"
        const val SCENE_SHORT_DISTANCE = "SHORT_DISTANCE"
        const val CARGO_ID = "cargoId"
        // Maximum time in ms the cargo info request may take before the banner is skipped
        const val THRESHOLD: Long = 5000
        /**
         * This single shared instance is created by initSpeaker.
         */
        var speaker: Speaker? = null

        /**
         * For a null message this returns false, because TextUtils.isEmpty(null) is true and the
         * safe call yields null segment URLs; an empty soundUrl with non-null segment URLs returns
         * true.
         */
        private fun isOnlineSoundSolution(message: PushMessage?): Boolean {
            return !TextUtils.isEmpty(message?.soundUrl) || message?.soundSegmentUrls != null
        }
    }
}
