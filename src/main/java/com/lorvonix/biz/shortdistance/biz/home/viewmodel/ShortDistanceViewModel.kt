/*
 * Drives a short-distance cargo list screen and one notification card slot above it, sending all
 * view changes through ShortRefreshLayoutManager. The refresh and load-more entry points set flags
 * and build a CargoListRequest. requestCargoList keeps one call pending and uses those flags to
 * decide whether a response replaces the list or appends to it. Notification cards come from three
 * sources: guidance built from config, and adverts and tasks fetched by periodic timers.
 * showNotificationCard puts the highest-priority card into currentNotificationCard, and a
 * one-second tick counts down that card's time; when the time runs out, the card's source is
 * cleared and a new pick is posted to the main looper. All timers share one two-thread pool, which
 * onCleared shuts down; the request, tick and show paths then return early on isCleared or
 * isShutdown.
 */
package com.lorvonix.biz.shortdistance.biz.home.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.lifecycle.ViewModel

import com.mb.lib.network.core.BizCallback
import com.mb.lib.network.core.Call
import com.mb.lib.network.error.ErrorInfo
import com.mb.lib.network.request.EmptyRq
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.biz.shortdistance.model.list.CargoListRequest
import com.lorvonix.biz.shortdistance.model.list.CargoListResponse
import com.lorvonix.biz.shortdistance.model.list.CityInfoRequest
import com.lorvonix.biz.shortdistance.model.list.Coordinate
import com.lorvonix.biz.shortdistance.model.list.SearchPageRequest
import com.lorvonix.biz.shortdistance.model.list.SelectItemRequest
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.model.list.notification.advert.Advert
import com.lorvonix.biz.shortdistance.model.list.notification.advert.AdvertResponse
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance
import com.lorvonix.biz.shortdistance.model.list.notification.task.Task
import com.lorvonix.biz.shortdistance.model.list.notification.task.TaskResponse
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.commonbusiness.ymmbase.place.PlaceManager
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.DeviceUtils
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationService
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.place.service.PlaceService
import com.lorvonix.lib.util.DensityUtil

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Holds list paging state and the notification card slot. These fields are shared between caller
 * threads and the scheduled pool's threads with no locking.
 */
class ShortDistanceViewModel : ViewModel() {
    companion object {
        const val TAG = "SDVM"
    }

    /**
     * Kept so requestCargoList can cancel the previous list call before replacing it with a new
     * one.
     */
    private var requestCall: Call<CargoListResponse?>? = null
    /**
     * Starts at 0,0 and is overwritten in place by updateLocation. Every CargoListRequest is given
     * this same object, so if no location was ever found, requests carry 0,0.
     */
    private var location = Coordinate(0.0, 0.0)
    /**
     * Both ids stay 0 until updateLocation resolves a city and district. The advert request sends
     * cityId, and DeliveryOptionsManager.init receives both ids.
     */
    private val cityInfo = CityInfoRequest(0, 0)
    /**
     * Paging cursor from the latest successful list response. Only doLoadMore sends it; doRefresh
     * leaves it out.
     */
    private var searchPage: SearchPageRequest? = null
    /**
     * Filter built by onConfigSettingData. It is null until that first arrives and is sent as-is
     * on every list request.
     */
    private var selectItem: SelectItemRequest? = null
    private var hasMore = false
    /**
     * True from doRefresh until a successful response has been delivered as refresh data. It
     * decides whether a response replaces the list or is appended to it.
     */
    private var isRefresh = false
    private var isNeedAnimator = false
    /**
     * Set only by the refresh entry points. requestCargoList passes its negation to onRefreshData
     * and resets it after each successful response.
     */
    private var isPullDown = false
    /**
     * Two threads serve the task, advert, tick and delay timers, so tick runs can overlap with
     * main-thread changes to the card fields.
     */
    private val scheduledThreadPool = Executors.newScheduledThreadPool(2)
    private var taskTimer: ScheduledFuture<*>? = null
    private var advertTimer: ScheduledFuture<*>? = null
    private var secondTimer: ScheduledFuture<*>? = null
    private var notificationCardDelayTimer: ScheduledFuture<*>? = null
    private var config: DeliveryOtherConfig? = null
    private var taskData: Task? = null
    private var advertData: Advert? = null
    private var advertHeight = 0
    private var guidance: OrderReceivingGuidance? = null
    /**
     * The card on screen, or null. showNotificationCard replaces it, and the tick timer counts it
     * down in place.
     */
    private var currentNotificationCard: NotificationItem? = null
    private var isNeedRefreshTask = false
    private var listenerStatus = false
    /**
     * Cards are shown only once loading has been hidden. updateListenerStatus resets this when
     * listening stops, so the next session waits for loading again.
     */
    private var isHideLoading = false

    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Elapsed-realtime stamps of the last timer-driven advert and task requests. Direct calls to
     * the request methods do not update them.
     */
    private var lastRequestAdvert = 0L
    private var lastRequestTaskTime = 0L
    /**
     * Minimum gap of 2000 ms between timer-driven requests of one kind. scheduleAtFixedRate can
     * fire late runs back to back, and this gap drops the extras.
     */
    private var requestInterval = 2 * 1000L

    /**
     * Pixel width of the advert card: screen width minus 20 dp. For example, 1080 px at density 3
     * gives 1080 − 60 = 1020.
     */
    private val advertWidth =
        DeviceUtils.getScreenWidth(ContextUtil.getApplication()) - DensityUtil.dip2px(
            ContextUtil.getApplication(),
            20F
        )
    /**
     * A leftSec of -1 on a task means the card has no play-time limit; the tick timer and
     * onNewNotificationCard treat it that way.
     */
    private val taskDefaultPlaySec = -1
    /**
     * Play seconds for an advert whose playSec is null.
     */
    private val defaultPlaySec = 20
    /**
     * Seconds to wait before re-picking when a new card arrives while another still has more than
     * 5 s left.
     */
    private val notificationCardDelay = 5L
    /**
     * Both values are in seconds: 300 for the task poll period, 600 as the fallback advert
     * interval.
     */
    private val fiveMinute = 60 * 5L
    private val tenMinute = 60 * 10L
    /**
     * Cleared and refilled on every pick, so it holds at most one item: the card shown before the
     * pick. Its size only decides between updating the card and showing it for the first time.
     */
    private val previousCards = ArrayDeque<NotificationItem>()

    private var isCleared = false
    /**
     * Once true, task requests return early and no task card is picked. Nothing in this class sets
     * it back to false.
     */
    private var notificationTaskIsClosed = false

    /**
     * Marks the model cleared before cancelling the timers and shutting down the pool. Runnables
     * already queued then see isCleared and return without touching the view.
     */
    override fun onCleared() {
        Ymmlog.i(TAG, "onCleared hashcode:${hashCode()}")
        super.onCleared()
        isCleared = true
        stopTimer()
        scheduledThreadPool.shutdown()
    }

    /**
     * Cancels everything first, including the tick and delay timers, then schedules two polls:
     * tasks after 300 s and every 300 s after that, adverts after 1 s and then every
     * getAdvertInterval() seconds. Scheduling errors, such as a shut-down pool or a non-positive
     * configured interval, are reported to the tracker instead of thrown. A throw while scheduling
     * the task poll also skips the advert poll.
     */
    fun startTimer() {
        stopTimer()
        Ymmlog.i(TAG, "startTimer hashcode:${hashCode()}")
        try {
            taskTimer?.cancel(true)
            taskTimer = scheduledThreadPool.scheduleAtFixedRate({
                // Example: if a late run fires 500 ms after the previous one, 500 < 2000, so this
                // run only logs and skips the request.
                if (SystemClock.elapsedRealtime() > lastRequestTaskTime + requestInterval) {
                    lastRequestTaskTime = SystemClock.elapsedRealtime()
                    Ymmlog.i(TAG, "taskTimer time tick")
                    requestNotificationTask()
                } else {
                    Ymmlog.i(TAG, "taskTimer continue call")
                }
            }, fiveMinute, fiveMinute, TimeUnit.SECONDS)

            advertTimer?.cancel(true)
            advertTimer = scheduledThreadPool.scheduleAtFixedRate({
                // Same throttle as the task poll, tracked with its own timestamp.
                if (SystemClock.elapsedRealtime() > lastRequestAdvert + requestInterval) {
                    lastRequestAdvert = SystemClock.elapsedRealtime()
                    Ymmlog.i(TAG, "advertTimer time tick")
                    requestNotificationAdvert()
                } else {
                    Ymmlog.i(TAG, "advertTimer continue call")
                }
            }, 1, getAdvertInterval(), TimeUnit.SECONDS)
        } catch (e: Exception) {
            ModuleHelper.getTracker()
                .error("sd_ViewModel", "startTimer", e.message)
                .track()
        }

    }

    /**
     * Cancels with interruption but leaves the pool running, so startTimer can schedule again.
     * Card data and currentNotificationCard are kept.
     */
    fun stopTimer() {
        Ymmlog.i(TAG, "stopTimer")

        notificationCardDelayTimer?.cancel(true)
        secondTimer?.cancel(true)
        advertTimer?.cancel(true)
        taskTimer?.cancel(true)
    }

    /**
     * Refreshes the location first so the options load for the current city and district. Without
     * a known location, the previous ids (initially 0) are used.
     */
    fun requestDeliveryOptions() {
        updateLocation()
        DeliveryOptionsManager.INSTANCE.init(cityInfo.cityId, cityInfo.districtId)
    }

    /**
     * Only the change from listening to not listening does any work: it resets isHideLoading and
     * drops all cards. It does not call hideNotificationCard itself.
     */
    fun updateListenerStatus(status: Boolean) {
        if (listenerStatus && !status) {
            isHideLoading = false
            // 关闭监听
            onCloseListen()
        }
        listenerStatus = status
    }

    fun getListenStatus(): Boolean {
        return listenerStatus
    }

    /**
     * An emptied list triggers an animated refresh, the same as a push.
     */
    fun onListEmpty() {
        Ymmlog.i(TAG, "onListEmpty")
        refreshListByPush()
    }

    fun onNewItemAdd(addItemCount: Int) {
        Ymmlog.i(TAG, "onNewItemAdd")
        ShortRefreshLayoutManager.onNewItemAdd(addItemCount)
    }

    /**
     * The three refresh entry points differ only in their flags. Open-listener passes no animation
     * and true as the third onRefreshData argument; push passes animation and true; pull-down
     * passes no animation and false.
     */
    fun refreshListByOpenListener() {
        Ymmlog.i(TAG, "refreshListByOpenListener")
        isNeedAnimator = false
        isPullDown = false
        doRefresh()
    }

    fun refreshListByPush() {
        Ymmlog.i(TAG, "refreshListByPush")
        isNeedAnimator = true
        isPullDown = false
        doRefresh()
    }

    fun refreshListByPullDown() {
        Ymmlog.i(TAG, "refreshListByPullDown")
        isNeedAnimator = false
        isPullDown = true
        doRefresh()
    }

    /**
     * Does not check hasMore or isRefresh itself. It always issues a load-more request with the
     * current searchPage.
     */
    fun requestMore() {
        Ymmlog.i(TAG, "requestMore isRefresh:$isRefresh,hasMore:$hasMore")
        doLoadMore()
    }

    fun hasMore(): Boolean {
        Ymmlog.i(TAG, "hasMore $hasMore")
        return hasMore
    }

    fun onCargoOff(cargoId: String, isResumed: Boolean) {
        Ymmlog.i(TAG, "onCargoOff cargoId:${cargoId}")
        ShortRefreshLayoutManager.onCargoOff(cargoId, isResumed)
    }

    /**
     * Missing keys fall back to distance -1, addressDisplayMode -1 and reservationReceiveFlag
     * true. Malformed JSON makes the JSONObject constructor throw a JSONException, which this
     * method does not catch. A new filter reloads the list only while listening.
     */
    fun onConfigSettingData(data: String) {
        Ymmlog.i(TAG, "onConfigSettingData listenerStatus:${listenerStatus}")
        val jsonObject = JSONObject(data)
        selectItem = SelectItemRequest(
            distance = jsonObject.optInt(
                "distance",
                -1
            ),
            addressDisplayMode = jsonObject.optInt(
                "addressDisplayMode",
                -1
            ),
            reservationReceiveFlag = jsonObject.optBoolean(
                "reservationReceiveFlag",
                true
            )
        )
        if (listenerStatus) {
            refreshListByOpenListener()
        }
    }

    /**
     * Acts once per listening session: the first call sets the flag and attempts a pick, and later
     * calls do nothing until updateListenerStatus(false) resets it.
     */
    fun onShortDistanceLoadingHide() {
        if (!isHideLoading) {
            isHideLoading = true
            Ymmlog.i(TAG, "onShortDistanceLoadingHide isHideLoading${isHideLoading}")
            showNotificationCard()
        }
    }

    // 通知卡片关闭
    fun onNotificationCardClose(item: NotificationItem) {
        // Clears only the closed card's source, so the next pick falls to the next priority.
        // Closing a task also marks tasks closed and stops the task poll, which keeps task cards
        // away from then on. The pick is posted to the main looper.
        Ymmlog.i(TAG, "onNotificationCardClose item:${item}")
        if (item is OrderReceivingGuidance) {
            guidance = null
        } else if (item is Advert) {
            advertData = null
        } else if (item is Task) {
            notificationTaskIsClosed = true
            taskData = null
            taskTimer?.cancel(true)
        }
        mainHandler.post {
            showNotificationCard()
        }
    }

    // 通知卡片切换引导
    fun onOrderReceivingGuidance(url: String) {
        // Title, texts and play seconds come from the configured guide card, or from an empty
        // OrderReceivingGuidance when none is configured. The new guidance goes through
        // onNewNotificationCard, so its display can be delayed by 5 s if another card is mid-play.
        val guidanceInfo = getGuideInfo()
        guidance = OrderReceivingGuidance()
        guidance?.title = guidanceInfo.title
        guidance?.subTitle = guidanceInfo.subTitle
        guidance?.button = guidanceInfo.button
        guidance?.leftSec = guidanceInfo.playSec
        guidance?.pageUrl = url
        onNewNotificationCard()
    }

    fun onNeedRefreshTask() {
        isNeedRefreshTask = true
    }

    /**
     * This method and refreshNotificationTask both call the request directly, bypassing the
     * timer's 2 s throttle and its timestamp.
     */
    fun onRefreshTask() {
        Ymmlog.i(TAG, "onRefreshTask")
        requestNotificationTask()
    }

    fun refreshNotificationTask() {
        Ymmlog.i(TAG, "refreshNotificationTask")
        requestNotificationTask()
    }

    // 查询需求卡片接口
    private fun requestNotificationTask() {
        // Refuses after the model is cleared, after the pool is shut down and after tasks were
        // closed. On success, the new task inherits the remaining leftSec of the previous one, so
        // a refresh does not restart its play time; only the first task takes getTaskPlaySec().
        // Null data replaces the task with null, and the pick then falls through to other cards or
        // hides the slot.
        if (isCleared) {
            Ymmlog.i(TAG, "requestNotificationTask isCleared")
            return
        }
        if (scheduledThreadPool.isShutdown) {
            Ymmlog.i(TAG, "requestNotificationTask isShutdown")
            return
        }
        Ymmlog.i(TAG, "notificationTaskIsClosed TaskIsClosed:$notificationTaskIsClosed")
        if (notificationTaskIsClosed) {
            return
        }
        ModuleHelper.getNetwork().getService(SDApi::class.java)
            .noticeQueryTask(EmptyRq()).enqueue(object : BizCallback<TaskResponse?>() {
                override fun onBizSuccess(response: TaskResponse?) {
                    Ymmlog.i(
                        TAG,
                        "requestNotificationTask task:${response?.data}"
                    )
                    // Read before taskData is replaced below; otherwise the remaining play time
                    // would be lost.
                    val playS = taskData?.leftSec ?: getTaskPlaySec()
                    // 接口返回的对象
                    taskData = response?.data
                    // 设置剩余的播放时长
                    taskData?.leftSec = playS
                    // 有效时间小于一分钟时，按秒倒计时
                    if (response != null && response.data != null && response.data.effectiveDate < 60000) {
                        // effectiveDate is in milliseconds: 45000 gives taskLeftSec 45, which the
                        // tick timer counts down to trigger a re-query. A value of 60000 or more
                        // leaves taskLeftSec as the model sets it.
                        taskData?.taskLeftSec = (response.data.effectiveDate / 1000).toInt()
                    }
                    showNotificationCard()
                }

                // Returns true for every error. Only a business error drops the task and re-picks;
                // other errors leave the current task on screen.
                override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                    Ymmlog.i(
                        TAG,
                        "requestNotificationTask errorInfo?.isBizError${errorInfo?.isBizError} interceptError:${errorInfo?.message}"
                    )
                    if (errorInfo != null && errorInfo.isBizError) {
                        taskData = null
                        showNotificationCard()
                    }
                    return true
                }

                override fun onFailure(
                    call: Call<TaskResponse?>,
                    throwable: Throwable
                ) {
                    super.onFailure(call, throwable)
                    Ymmlog.i(TAG, "requestNotificationTask onFailure")
                }
            })
    }

    // 查询通知广告卡接口
    private fun requestNotificationAdvert() {
        // Sends only cityId, which stays 0 until a city is resolved. A successful response with
        // null data sets advertData to null without a re-pick, so a showing advert stays until its
        // time ends.
        if (isCleared) {
            Ymmlog.i(TAG, "requestNotificationAdvert isCleared")
            return
        }
        if (scheduledThreadPool.isShutdown) {
            Ymmlog.i(TAG, "requestNotificationAdvert isShutdown")
            return
        }
        ModuleHelper.getNetwork().getService(SDApi::class.java)
            .noticeAdvertNoticeCard(HashMap<String, Int>().also {
                it["cityId"] = cityInfo.cityId
            }).enqueue(object : BizCallback<AdvertResponse?>() {
                override fun onBizSuccess(response: AdvertResponse?) {
                    Ymmlog.i(
                        TAG,
                        "requestNotificationAdvert advert width:${response?.data?.width},height:${response?.data?.height}"
                    )
                    advertData = response?.data
                    // Every new advert starts its play time afresh: playSec, or 20 when that is
                    // null.
                    advertData?.leftSec = advertData?.playSec ?: defaultPlaySec
                    // Scales the advert to advertWidth while keeping its aspect ratio. For
                    // example, width 750 and height 150 with advertWidth 1020 gives 1020 / 750 ×
                    // 150 = 204. A null width keeps the height unscaled; a null height gives 0.
                    advertHeight =
                        (advertWidth * 1.0F / (advertData?.width
                            ?: advertWidth) * (advertData?.height ?: 0)).toInt()
                    if (advertData != null) {
                        onNewNotificationCard()
                    }
                }

                // Returns true for every error. A business error drops the advert data without a
                // re-pick; other errors keep it.
                override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                    Ymmlog.i(TAG, "requestNotificationAdvert interceptError:${errorInfo?.message}")
                    if (errorInfo != null && errorInfo.isBizError) {
                        advertData = null
                    }
                    return true
                }

                override fun onFailure(call: Call<AdvertResponse?>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                }
            })

    }

    /**
     * Replaces any running tick with one that fires every second, starting after 1 s.
     * notifyNotificationCardChange calls this on each pick, so each pick restarts the one-second
     * phase. Ticks do nothing while not listening.
     */
    private fun startTickTimer() {
        if (isCleared) {
            Ymmlog.i(TAG, "startTickTimer isCleared")
            return
        }
        if (scheduledThreadPool.isShutdown) {
            Ymmlog.i(TAG, "startTickTimer isShutdown")
            return
        }
        try {
            secondTimer?.cancel(true)
            secondTimer = scheduledThreadPool.scheduleAtFixedRate({
                if (listenerStatus) {
                    // Read once per tick: the main thread may empty the slot meanwhile.
                    val currentNotificationCard = this.currentNotificationCard
                    // Ticks count down only when a card is shown and it is not a task with leftSec
                    // -1 and an effectiveDate of 60000 ms or more; such a task stays fixed with no
                    // countdown.
                    if (currentNotificationCard != null && ((currentNotificationCard is Task
                                && (currentNotificationCard.leftSec != -1 || currentNotificationCard.effectiveDate < 60000))
                                || currentNotificationCard !is Task)
                    ) {
                        // Tasks with an effective-time countdown or with no play limit take this
                        // branch. Tasks with leftSec set and taskLeftSec below 0 fall through to
                        // the plain countdown below.
                        if (currentNotificationCard is Task && (currentNotificationCard.taskLeftSec >= 0 || currentNotificationCard.leftSec == -1)) {
                            // 需求卡剩余时间倒计时
                            var taskLeftSec = currentNotificationCard.taskLeftSec
                            // Example: taskLeftSec 1 becomes 0 here, which triggers a re-query;
                            // its response replaces taskData with a fresh object and re-picks.
                            taskLeftSec--
                            currentNotificationCard.taskLeftSec = taskLeftSec
                            // 倒计时结束，刷新需求接口
                            if (taskLeftSec <= 0) {
                                Ymmlog.i(TAG, "task taskLeftSec<=0")
                                requestNotificationTask()
                            }
                            // Play time runs separately from the effective time: leftSec 1 drops
                            // to 0 and ends the card, skipping the time update for this tick.
                            if (currentNotificationCard.leftSec > 0) {
                                currentNotificationCard.leftSec = currentNotificationCard.leftSec - 1
                                if (currentNotificationCard.leftSec <= 0) {
                                    onNotificationTimeEnd()
                                    return@scheduleAtFixedRate
                                }
                            }
                            onNotificationTimeChange()
                            return@scheduleAtFixedRate
                        }
                        // Guidance, adverts and the remaining tasks use this countdown. A card
                        // with leftSec 20 ends on the 20th tick, and the view is updated on ticks
                        // 1 to 19.
                        currentNotificationCard.leftSec = currentNotificationCard.leftSec - 1
                        if (currentNotificationCard.leftSec <= 0) {
                            // 结束
                            onNotificationTimeEnd()

                        } else {
                            onNotificationTimeChange()
                        }
                    }
                }
            }, 1, 1, TimeUnit.SECONDS)
        } catch (e: Exception) {
            ModuleHelper.getTracker()
                .error("sd_ViewModel", "startTickTimer", e.message)
                .track()
        }

    }

    // 通知卡片集中显示
    private fun onNewNotificationCard() {
        // Avoids cutting short a card that is mid-play. If the shown card is a task with no play
        // limit or has more than 5 s left, a single re-pick is scheduled 5 s later. If nothing is
        // shown, the pick runs now. With 5 s or less left, nothing is scheduled, because the
        // card's own expiry will re-pick through onNotificationTimeEnd.
        if (isCleared) {
            Ymmlog.i(TAG, "onNewNotificationCard isCleared")
            return
        }
        // For a null card the elvis yields 0, so a null card never takes this branch.
        if ((currentNotificationCard is Task && currentNotificationCard?.leftSec == -1) || (currentNotificationCard?.leftSec
                ?: 0) > 5
        ) {
            Ymmlog.i(TAG, "onNewNotificationCard delay show")
            if (scheduledThreadPool.isShutdown) {
                Ymmlog.i(TAG, "onNewNotificationCard scheduledThreadPool isShutdown")
                return
            }
            try {
                // A pending delay is reused rather than stacked, so several cards arriving within
                // 5 s cause only one re-pick.
                if (notificationCardDelayTimer == null || notificationCardDelayTimer!!.isDone) {
                    notificationCardDelayTimer = scheduledThreadPool.schedule(Runnable {
                        // Cleared first so a card arriving after this run can schedule a new
                        // delay.
                        notificationCardDelayTimer = null
                        Ymmlog.i(TAG, "onNewNotificationCard delay reach isCleared:$isCleared")
                        if (isCleared) {
                            return@Runnable
                        }
                        mainHandler.post {
                            showNotificationCard()
                        }
                    }, notificationCardDelay, TimeUnit.SECONDS)
                }
            } catch (e: Exception) {
                ModuleHelper.getTracker()
                    .error("sd_ViewModel", "onNewNotificationCard", e.message)
                    .track()
            }

        } else if (currentNotificationCard == null) {
            // 显示
            Ymmlog.i(TAG, "onNewNotificationCard show")
            showNotificationCard()
        } else {
            Ymmlog.i(TAG, "onNewNotificationCard left 4 second,wait card time out")
        }
    }

    /**
     * Picks only while listening with loading hidden; otherwise the slot is left as it is.
     * Priority is guidance, then advert, then task; with none of them, the slot is emptied and the
     * card hidden. The card shown before the pick is kept in previousCards so the layout gets an
     * update instead of a fresh show.
     */
    internal fun showNotificationCard() {
        if (isCleared) {
            Ymmlog.i(TAG, "showNotificationCard isCleared:$isCleared")
            return
        }
        if (scheduledThreadPool.isShutdown) {
            Ymmlog.i(
                TAG,
                "showNotificationCard isShutdown:${scheduledThreadPool.isShutdown}"
            )
            return
        }
        Ymmlog.i(
            TAG,
            "showNotificationCard listenerStatus:${listenerStatus},isHideLoading:${isHideLoading}"
        )
        if (listenerStatus && isHideLoading) {
            // 优先显示引导
            // 同一时间优先级1-先显示引导
            // 优先级2-显示广告卡
            // 优先级3-显示需求卡
            // 优先级4-当前没有需求
            // 优先级3-4 现在只显示需求卡 只要打开、关闭过关闭需求卡就不再显示
            previousCards.clear()
            currentNotificationCard?.let {
                previousCards.push(it)
            }
            // Guidance wins even when an advert or task is available. Those stay stored and show
            // once the guidance is cleared or closed.
            if (guidance != null) {
                currentNotificationCard = guidance
                notifyNotificationCardChange(currentNotificationCard!!)
                return
            }
            // The advert size is passed to the layout before the card itself.
            if (advertData != null) {
                currentNotificationCard = advertData
                ShortRefreshLayoutManager.setNotificationAdvertParams(advertWidth, advertHeight)
                notifyNotificationCardChange(currentNotificationCard!!)
                return
            }
            // 关闭过，不在显示需求卡
            if (!notificationTaskIsClosed && taskData != null) {
                // Skipped once tasks are closed, even if a response still in flight at close time
                // filled taskData.
                currentNotificationCard = taskData
                notifyNotificationCardChange(currentNotificationCard!!)
                return
            }
            // With nothing left, the slot is emptied, so the next onNewNotificationCard shows its
            // card immediately.
            currentNotificationCard = null
            hideNotificationCard()
        }
    }

    /**
     * If a card was shown before the pick, the layout updates it; otherwise the layout shows a new
     * one. Either way, the tick timer restarts for the new card.
     */
    private fun notifyNotificationCardChange(notificationItem: NotificationItem) {
        Ymmlog.i(
            TAG,
            "notifyNotificationCardChange arrayDeque size:${previousCards.size} item:$notificationItem"
        )
        if (previousCards.size > 0) {
            ShortRefreshLayoutManager.updateNotificationCard(notificationItem)
        } else {
            ShortRefreshLayoutManager.showNotificationCard(notificationItem)
        }
        startTickTimer()
    }

    private fun hideNotificationCard() {
        Ymmlog.i(TAG, "hideNotificationCard")
        ShortRefreshLayoutManager.hideNotificationCard()
    }

    /**
     * Runs on a pool thread from the tick timer and sends the card with its already decremented
     * leftSec.
     */
    private fun onNotificationTimeChange() {
        currentNotificationCard?.let {
            ShortRefreshLayoutManager.updateNotificationPlaySec(it)
        }

    }

    /**
     * Clears the source of the card that ran out, then posts a pick to the main looper so the next
     * card by priority takes the slot. A task that runs out is closed for good via
     * clearNotificationTask.
     */
    private fun onNotificationTimeEnd() {
        Ymmlog.i(TAG, "onNotificationTimeEnd")
        if (currentNotificationCard is OrderReceivingGuidance) {
            clearNotificationGuidance()
        } else if (currentNotificationCard is Advert) {
            clearNotificationAdvert()
        } else if (currentNotificationCard is Task) {
            clearNotificationTask()
        }
        mainHandler.post {
            showNotificationCard()
        }
    }

    private fun clearNotificationGuidance() {
        Ymmlog.i(TAG, "clearNotificationGuidance")
        guidance = null
    }

    private fun clearNotificationAdvert() {
        Ymmlog.i(TAG, "clearNotificationAdvert")
        advertData = null
    }

    /**
     * Besides dropping the task, this stops the 300 s task poll; later polls would return early
     * anyway because of the closed flag.
     */
    private fun clearNotificationTask() {
        Ymmlog.i(TAG, "clearNotificationTask")
        notificationTaskIsClosed = true
        taskData = null
        taskTimer?.cancel(true)
    }

    /**
     * Drops every card and empties the current slot without telling the layout. A task with
     * leftSec -1 survives and can show again in the next session. In any other case, including
     * when there is no task at all (the elvis then yields 0), taskData is cleared and tasks are
     * closed permanently.
     */
    private fun onCloseListen() {
        Ymmlog.i(TAG, "onCloseListen")
        previousCards.clear()
        currentNotificationCard = null
        guidance = null
        advertData = null
        if (taskData?.leftSec ?: 0 != -1) {
            taskData = null
            notificationTaskIsClosed = true
        }
    }

    /**
     * Starts a refresh: isRefresh marks the response as replacing the list, hasMore stays false
     * until the response arrives, and searchPage is left out of the request.
     */
    private fun doRefresh() {
        isRefresh = true
        hasMore = false
        updateLocation()
        val cargoListRequest = CargoListRequest()
        cargoListRequest.location = location
        cargoListRequest.cityInfo = cityInfo
        cargoListRequest.selectItem = selectItem
        requestCargoList(cargoListRequest)
    }

    /**
     * Reuses the last known location without refreshing it and sends searchPage as the cursor. The
     * refresh flags are left as they are.
     */
    private fun doLoadMore() {
        Ymmlog.i(TAG, "doLoadMore")
        val cargoListRequest = CargoListRequest()
        cargoListRequest.location = location
        cargoListRequest.cityInfo = cityInfo
        cargoListRequest.searchPage = searchPage
        cargoListRequest.selectItem = selectItem
        requestCargoList(cargoListRequest)
    }

    /**
     * Cancels the previous list call before issuing this one. All list state is updated in the
     * callbacks below.
     */
    private fun requestCargoList(cargoListRequest: CargoListRequest) {
        requestCall?.cancel()
        requestCall = ModuleHelper.getNetwork().getService(SDApi::class.java)
            .cargoList(cargoListRequest)
        requestCall?.enqueue(object : BizCallback<CargoListResponse?>() {
            override fun onBizSuccess(response: CargoListResponse?) {
                // Only an explicit true lastPageFlag ends paging; a null flag or missing data
                // leaves hasMore true.
                hasMore = response?.data?.lastPageFlag != true
                if (response != null && response.data != null) {
                    // Missing fields fall back to 0, 0 and an empty string. With null data, the
                    // old cursor is kept.
                    searchPage = SearchPageRequest(
                        response.data.totalCount ?: 0,
                        response.data.baseTime ?: 0L,
                        response.data.floorMark ?: "")
                }
                Ymmlog.i(
                    TAG,
                    "onBizSuccess: isRefresh:$isRefresh,isPullDown:$isPullDown,hasMore:$hasMore"
                )
                // Tells the RN side whether the refresh produced any cargos, before the data
                // itself is delivered.
                if (isRefresh) {
                    ShortRefreshLayoutManager.sendReloadEventToRn(
                        response?.data?.cargos?.isNotEmpty() ?: false,
                        false
                    )
                }
                if (response != null && response.data != null && response.data.cargos != null) {
                    if (isRefresh) {
                        ShortRefreshLayoutManager.onRefreshData(
                            response.data.cargos,
                            isNeedAnimator,
                            !isPullDown
                        )
                        // The empty-result branch below clears isRefresh when no cargos came.
                        isRefresh = false
                    } else {
                        ShortRefreshLayoutManager.onLoadMoreData(response.data.cargos)
                    }
                }
                // Covers a null response, null data, and null or empty cargos, so a refresh always
                // ends with the list replaced, even by an empty one.
                if (isRefresh
                    && (response == null
                            || response.data?.cargos == null
                            || response.data.cargos.isEmpty())
                ) {
                    ShortRefreshLayoutManager.onRefreshData(ArrayList(), isNeedAnimator, !isPullDown)
                    isRefresh = false
                }
                // Reset after every successful response so a later refresh starts from the flag
                // its entry point sets.
                isPullDown = false
                // On the last page, the layout is told loading has finished, after both a refresh
                // and a load-more.
                if (!hasMore) {
                    ShortRefreshLayoutManager.onLoadFinish()
                }
            }

            override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                Ymmlog.i(TAG, "interceptError:$errorInfo")
                // Only load-more failures are reported as failures. For any error, the loading
                // layout is hidden and true is returned.
                if (!isRefresh) {
                    ShortRefreshLayoutManager.onLoadFailed()
                }
                ShortRefreshLayoutManager.hideLoadingLayout()
                return true
            }
        })
    }

    /**
     * Uses only the last successful location; with none, the coordinates and both ids keep their
     * previous values. City and district are looked up separately, so a found location updates the
     * coordinates even when the city lookup returns null.
     */
    private fun updateLocation() {
        val appLocation = ApiManager.getImpl(LocationService::class.java)
            .getLastSuccessLocation(ContextUtil.getApplication())
        if (appLocation != null) {
            location.latitude = appLocation.latitude
            location.longitude = appLocation.longitude
            val city =
                PlaceManager.getInstance(ContextUtil.get())
                    .getCityByString(appLocation.province, appLocation.city, appLocation.district)
            if (city != null) {
                cityInfo.cityId = city.code
                ShortRefreshLayoutManager.setCity(city.code.toString())
            }
            val district = ApiManager.getImpl(PlaceService::class.java).getPlaceByStr(
                appLocation.province,
                appLocation.city,
                appLocation.district
            )
            cityInfo.districtId = district.code
        }
    }

    /**
     * Caches the config the first time one can be read as a DeliveryOtherConfig. While none is
     * available, it retries on every call.
     */
    private fun initConfig() {
        if (config == null) {
            (DeliveryOptionsManager.INSTANCE.getConfig(
                DeliveryOptionsManager.SHORT_OTHER
            ) as? DeliveryOtherConfig)?.let {
                Ymmlog.i(TAG, "initConfig success")
                config = it
            }
        }
    }

    /**
     * Unlike initConfig, this re-reads the config every time and keeps the cached one if the read
     * fails. It returns an empty guidance when no guide card is configured.
     */
    private fun getGuideInfo(): OrderReceivingGuidance {
        (DeliveryOptionsManager.INSTANCE.getConfig(
            DeliveryOptionsManager.SHORT_OTHER
        ) as? DeliveryOtherConfig)?.let {
            Ymmlog.i(TAG, "getGuideInfo success")
            config = it
        }
        config?.guideNoticeCard?.let {
            return it
        }
        return OrderReceivingGuidance()
    }

    /**
     * Seconds between advert polls; 600 when there is no config or no value.
     */
    private fun getAdvertInterval(): Long {
        initConfig()
        return config?.advertInterval ?: tenMinute
    }

    /**
     * Initial play seconds for a task card. When not configured, this is -1, meaning no play
     * limit.
     */
    private fun getTaskPlaySec(): Int {
        initConfig()
        return config?.taskPlaySec ?: taskDefaultPlaySec
    }
}
