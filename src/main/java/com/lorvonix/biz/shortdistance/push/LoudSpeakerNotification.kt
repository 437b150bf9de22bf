/*
 * Listens for long-connection pushes whose JSON carries a "popContent" string and, when allowed,
 * opens a popup dialog route with that content as its "data" query parameter. register() passes
 * the short-distance context to init(). init() subscribes at once if the user is logged in, again
 * on each login, and again whenever ActivityStack reports a show-state of true. Subscription is
 * posted to the main thread 500 ms later. Each message type 1 to 4 keeps its own last-popup time,
 * checked against a per-type minimum interval. Popups blocked by the tab or interval check are
 * reported as a monitor warning instead.
 */
package com.lorvonix.biz.shortdistance.push

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.lorvonix.biz.maintab.MaintabService
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.account.AccountStateReceiver
import com.lorvonix.lib.common_service.push.LCPushConsumer
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.commonbusiness.ymmbase.util.ActivityStack
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.MonitorEvent
import com.lorvonix.lib.xavier.XRouter
import org.json.JSONException
import org.json.JSONObject

class LoudSpeakerNotification : ShortDistancePushInit {

    private val MAX_MESSAGE_TYPE_NUM = 4
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Last popup time per message type, indexed by type - 1; it starts at 0, so the first message
     * of a type passes the interval check.
     */
    private val mLastDialogPopUpTime = LongArray(MAX_MESSAGE_TYPE_NUM)

    private lateinit var mContext: Context
    private val lcOpConsumer = object : LCPushConsumer {
        override fun onPushData(forwardMsg: String, msg: String) {
            try {
                val json = JSONObject(msg)
                val popContent = json.optString("popContent")

                if (TextUtils.isEmpty(popContent)) {
                    return
                }

                val jsonMsg = JSONObject(popContent)
                // A missing type defaults to 5, one past the maximum, so it fails the range check
                // below and is logged as invalid.
                val type = jsonMsg.optInt("type", MAX_MESSAGE_TYPE_NUM + 1)
                if (type < 1 || type > MAX_MESSAGE_TYPE_NUM) {
                    Ymmlog.e(TAG, "invalid message type:$type")
                    return
                }

                val now = System.currentTimeMillis()
                Log.d(TAG, "receive lc push type :" + type + " checkTab:" + checkTab())
                // Example: type 2 has the default one-hour interval (3,600,000 ms) and was last
                // shown at 1,000,000. A message at 3,000,000 gives -600,000, below 1,000,000, so a
                // warning is tracked. A message at 4,700,000 gives 1,100,000, so it shows. Types 1
                // and 4 have a zero interval, so only the tab check applies to them.
                if (checkTab() && now - sDialogPopupInterval[type - 1] >= mLastDialogPopUpTime[type - 1]) {
                    // The time is stored before the route is started, so the next message of this
                    // type is measured from this moment.
                    mLastDialogPopUpTime[type - 1] = now

                    var uri =
                        Uri.parse("ymm://rn.cargomatch/hornpopupdialog?theme=2").buildUpon()
                            .appendQueryParameter("data", popContent).build()

                    // Uses the context stored by init().
                    XRouter.resolve(mContext, uri.toString()).start(mContext)
                } else {
                    ModuleHelper.getTracker()
                        .monitor("lpk", "notification", MonitorEvent.WARNING)
                        .param("type", type)
                        .param("interval", sDialogPopupInterval[type - 1])
                        .param("lastTime", mLastDialogPopUpTime[type - 1])
                        .param("curTime", now)
                        .track()
                }
            } catch (e: JSONException) {
                // Only JSON parse errors are caught; a malformed msg or popContent is printed and
                // the message is dropped.
                e.printStackTrace()
            }
        }
    }

    /**
     * Subscribes now if logged in and again on each login; logout does nothing here.
     */
    fun init(context: Context) {
        mContext = context
        initLCPush(context)

        val receiver = object : AccountStateReceiver() {
            override fun onLogin(accountService: AccountService, loginFrom: Int) {
                initLCPush(context)
            }

            override fun onLogout(accountService: AccountService, loginFrom: Int) {}
        }
        receiver.register(context)
    }

    /**
     * Each logged-in call adds one more show-state callback, so after several logins several
     * callbacks each call listenLCPush() when shown.
     */
    fun initLCPush(context: Context) {
        val accountService = ApiManager.getImpl(AccountService::class.java)
        if (!accountService.isLogin(context)) {
            return
        }
        listenLCPush()

        val showStateCallback = object : ActivityStack.ShowStateCallback {
            override fun onShowStateChanged(show: Boolean) {
                if (show) {
                    val accountService = ApiManager.getImpl(AccountService::class.java)
                    if (!accountService.isLogin(context)) {
                        return
                    }
                    listenLCPush()
                }
            }
        }
        ActivityStack.getInstance().addShowStateCallback(showStateCallback)
    }

    fun listenLCPush() {
        // The same lcOpConsumer instance is handed to the push service on every call, after a 500
        // ms delay on the main looper.
        mHandler.postDelayed({
            if (ApiManager.getImpl(LCPushService::class.java) != null) {
                Ymmlog.i(TAG, "listenLCPush() >> addPushConsumer success:$LC_OP_TYPE")
                ApiManager.getImpl(LCPushService::class.java)
                    .addPushConsumer(LC_OP_TYPE, lcOpConsumer)
            }
        }, 500)
    }

    /**
     * The popup is only shown while the nearby, list or subscribe tab is current.
     */
    private fun checkTab(): Boolean {
        // Compares the method name of the tab at the current position; a null name (no tab at that
        // position) matches none and gives false.
        val mainTabMethodName: String? = getCurrentTabMethodName()
        return "nearbyCargoFragment" == mainTabMethodName
                || "getListFragment" == mainTabMethodName
                || "subscribeFragment" == mainTabMethodName
    }

    override fun register() {
        init(ShortDistanceContextUtil.get())
    }

    override fun unRegister() {

    }

    companion object {

        var LC_OP_TYPE = "cargo-notify-sd-lpk-pop"
        var TAG = "LoudSpeaker"

        /**
         * Minimum interval between two popups, indexed by message type - 1.
         */
        private val sDialogPopupInterval = longArrayOf(0, 60 * 60 * 1000, 60 * 60 * 1000, 0)

        /**
         * Replaces only the intervals for types 2 and 3. The array lives in the companion object,
         * so every instance sees the change.
         */
        fun updateDialogPopupInterval(notReportTime: Long, offlineTime: Long) {
            sDialogPopupInterval[1] = notReportTime
            sDialogPopupInterval[2] = offlineTime
        }

        fun getCurrentTabMethodName(): String? {
            val mainTabService =
                ApiManager.getImpl(MaintabService::class.java) as MaintabService
            var fragmentName: String? = null
            val mainTabs = mainTabService.mainTabs
            val position = mainTabService.mainTabCurrentPos
            // Only the upper bound of position is checked against the list size before indexing.
            if (mainTabs != null && mainTabs.size > position) {
                fragmentName = mainTabs[position].methodName
            }
            Ymmlog.d(TAG, "getCurrentTabMethodName name:$fragmentName")
            return fragmentName
        }
    }

}
