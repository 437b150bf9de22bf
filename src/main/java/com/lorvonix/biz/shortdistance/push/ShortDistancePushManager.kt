/*
 * Rebuilds the module's push handlers and related wiring each time register() is called. It
 * unregisters and drops the handlers from the previous call, then creates four new
 * ShortDistancePushInit instances and registers each in a fixed order. After that it adds the
 * module's bridges and delegates routing to a ShortDistanceRouter. onCargoPush is separate from
 * this and only broadcasts a goods-publish event.
 */
package com.lorvonix.biz.shortdistance.push

import com.mb.framework.MBModule
import com.mb.lib.bridge.service.RegisterBridgeCoreBiz
import com.lorvonix.biz.shortdistance.bridge.ListenOrderBridge
import com.lorvonix.biz.shortdistance.bridge.NavSettingBridge
import com.lorvonix.biz.shortdistance.bridge.ShortDistanceNavBridge
import com.lorvonix.biz.shortdistance.bridge.ShortNavBridge
import com.lorvonix.biz.shortdistance.common.router.ShortDistanceRouter
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceGoodsPublishNotifyEvent
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.log.statistics.Ymmlog
import org.greenrobot.eventbus.EventBus

object ShortDistancePushManager {
    /**
     * Holds the handlers created by the last register() call, so the next call can unregister them
     * before replacing them.
     */
    private val pushLists = ArrayList<ShortDistancePushInit>()

    private fun pushRegister() {
        pushLists.add(ShortDistanceNormalPush())
        pushLists.add(ShortDistanceOrderReceivingGuidancePush())
    }

    private fun longConnectRegister() {
        pushLists.add(LoudSpeakerNotification())
        pushLists.add(ShortDistanceCargoNotification())
    }

    fun register() {
        Ymmlog.i("sdpm", "ShortDistancePushManager register")
        pushLists.forEach {
            it.unRegister()
        }
        // Clearing before the add helpers run keeps the list from holding both the old and the new
        // handlers.
        pushLists.clear()
        pushRegister()
        // Register calls run in list order: the two push handlers first, then the two
        // long-connection ones.
        longConnectRegister()
        pushLists.forEach {
            it.register()
        }
        // The bridges and the router delegation are added again on every register() call, not just
        // the first.
        initBridge()
        initSdCargoInitializer()
    }

    fun onCargoPush() {
        // A new event with no data is posted on the default EventBus; any subscribers decide what
        // to refresh.
        val event = ShortDistanceGoodsPublishNotifyEvent()
        EventBus.getDefault().post(event)
    }

    private fun initBridge() {
        Ymmlog.d("installCacheApp-->短途", "initBridge-----start")
        val bridgeBiz = MBModule.of(ModuleHelper.MODULE_NAME).getCoreBiz(
            RegisterBridgeCoreBiz::class.java
        )

        bridgeBiz.addBridge(ShortDistanceNavBridge())
        bridgeBiz.addBridge(NavSettingBridge("短途新插件"))
        bridgeBiz.addBridge(ShortNavBridge("短途新插件"))
        bridgeBiz.addBridge(ListenOrderBridge())
        Ymmlog.d("installCacheApp-->短途", "initBridge-----end")
    }

    private fun initSdCargoInitializer() {
        Ymmlog.d("installCacheApp-->短途", "initRoute-----start")
        MBModule.of(ModuleHelper.MODULE_NAME).router().delegateTo(ShortDistanceRouter())
        Ymmlog.d("installCacheApp-->短途", "initRoute-----end")
    }
}
