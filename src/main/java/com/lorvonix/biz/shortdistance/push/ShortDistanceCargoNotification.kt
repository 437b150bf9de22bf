/*
 * Turns long-connection pushes that carry a "cargoId" into ShortDistanceCargoOffEvent posts on the
 * default EventBus. register() goes on only for the driver client. init() needs a non-null
 * short-distance context and stores it. It then subscribes the consumer if the user is logged in,
 * again on every login, and on each show-state true from ActivityStack while still logged in.
 * Subscription happens immediately, without any delay.
 */
package com.lorvonix.biz.shortdistance.push

import android.content.Context
import android.text.TextUtils
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceCargoOffEvent
import com.lorvonix.biz.shortdistance.util.ClientUtil
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.account.AccountStateReceiver
import com.lorvonix.lib.common_service.push.LCPushConsumer
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.commonbusiness.ymmbase.util.ActivityStack
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ShortDistanceCargoNotification : ShortDistancePushInit {
    companion object {
        const val LC_OP_TYPE = "cargo-notify-shortDistance-cargo-off-pop"
        const val TAG = "SDCARGOLCPUSH"
    }

    private lateinit var context: Context

    private val consumer = object : LCPushConsumer {
        override fun onPushData(forwardMsg: String, msg: String) {
            // JSONObject(msg) can throw JSONException, which is not caught here and so reaches
            // whoever delivers the push.
            val json = JSONObject(msg)
            val cargoId = json.optString("cargoId")
            Ymmlog.i(TAG, "on push cargoId:$cargoId")
            // optString gives "" for a missing cargoId, so nothing is posted in that case.
            if (!TextUtils.isEmpty(cargoId)) {
                EventBus.getDefault().post(ShortDistanceCargoOffEvent(cargoId))
            }
        }
    }

    override fun register() {
        if (ClientUtil.isDriverClient()) {
            Ymmlog.i(TAG, "register")
            init()
        }
    }

    private fun init() {
        val context = ShortDistanceContextUtil.get()
        if (context == null) {
            Ymmlog.i(TAG, "init context is null")
            return
        }
        // Must be set before initLCPush(), which reads this lateinit field.
        this.context = context
        initLCPush()
        val receiver = object : AccountStateReceiver() {
            override fun onLogin(accountService: AccountService, loginFrom: Int) {
                Ymmlog.i(TAG, "onLogin invoke initLCPush")
                initLCPush()
            }

            override fun onLogout(accountService: AccountService, loginFrom: Int) {}
        }
        receiver.register(context)
    }

    /**
     * Each logged-in call registers another show-state callback alongside earlier ones.
     */
    private fun initLCPush() {
        val accountService = ApiManager.getImpl(AccountService::class.java)
        if (!accountService.isLogin(context)) {
            Ymmlog.i(TAG, "is login false")
            return
        }
        initListener()

        val showStateCallback = object : ActivityStack.ShowStateCallback {
            override fun onShowStateChanged(show: Boolean) {
                // Login is checked again at show time, so a logged-out user is not resubscribed.
                if (show && ApiManager.getImpl(AccountService::class.java).isLogin(context)) {
                    initListener()
                }
            }
        }
        ActivityStack.getInstance().addShowStateCallback(showStateCallback)
    }

    private fun initListener() {
        if (ApiManager.getImpl(LCPushService::class.java) != null) {
            Ymmlog.i(TAG, "initListener() >> addPushConsumer success:$LC_OP_TYPE")
            ApiManager.getImpl(LCPushService::class.java)
                .addPushConsumer(LC_OP_TYPE, consumer)
        } else {
            Ymmlog.i(TAG, "initListener() failure, LCPushService is null ")
        }
    }

    override fun unRegister() {
    }
}
