/*
 * Shared setup for the push tests. start resets every recording object and singleton the tests
 * read, registers the push and location-upload services, and sets a fixed client, user and
 * location. It can also register the module's push and long-connection handlers. tabs and showTabs
 * describe the host's main tabs. idle and network advance the Robolectric main looper, with
 * network first waiting for MBNetwork to go idle. Every test class here calls start in its
 * @Before.
 */
package com.lorvonix.biz.shortdistance.push

import android.app.Application
import android.os.Looper
import com.lorvonix.biz.maintab.MainTabEntity
import com.lorvonix.biz.maintab.MaintabService
import com.lorvonix.biz.maintab.MaintabServiceImpl
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.service.ShortDistanceViewService
import com.lorvonix.lib.account.AccountServiceImpl
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.commonbusiness.ymmbase.config.BuildConfigUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.location.upload.service.LocationUploadService
import com.lorvonix.lib.location.upload.service.LocationUploadServiceImpl
import com.lorvonix.lib.push.PushModularCenter
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.lib.tts.Speaker
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.bridge.service.INativeInvokeBridgeServiceImpl
import com.mb.lib.network.service.MBNetwork
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host app's part in these tests: a fresh process as far as the module and the stand-ins can tell. */
object PushHost {
    /**
     * Service path that marks a tab as the module's. showTabs gives it to tabs named
     * getListFragment.
     */
    const val SD_SERVICE = "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService"

    /**
     * Reads the Robolectric application on each access.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * client defaults to driver, and register = false leaves the push and long-connection handlers
     * unregistered.
     */
    fun start(client: String = "driver", register: Boolean = true) {
        ContextUtil.init(app)
        BuildConfigUtil.setClient(client)
        AccountServiceImpl.setUserId("driver-1")
        ApiManager.register(LCPushService::class.java, LCPushService())
        ApiManager.register(LocationUploadService::class.java, LocationUploadServiceImpl())
        // Clears the recording singletons, so a test sees only its own turns, tabs, routes,
        // tracker events, speech and bridge calls.
        PushModularCenter.reset()
        tabs().tabs.clear()
        Router.hostRoutes.clear()
        MBTracker.events.clear()
        Speaker.spoken.clear()
        INativeInvokeBridgeServiceImpl.calls.clear()
        INativeInvokeBridgeServiceImpl.navConfiguration.clear()
        ShortDistanceBackend.reset()
        // the delivery options kept in memory belong to the process, not to the stored cache
        DeliveryOptionsManager::class.java.getDeclaredField("configList")
            .apply { isAccessible = true }.let { (it.get(DeliveryOptionsManager.INSTANCE) as HashMap<*, *>).clear() }
        // A fixed location at 31.2240, 121.5450. ListenTabTest checks this latitude in the
        // uploads.
        LocationServiceImpl.setLocation(
            LocationInfo(true, 31.2240, 121.5450, "上海市", "上海市", "浦东新区", "世纪大道", "浦东新区世纪大道100号")
        )
        // Registration comes after all resets, so the handlers start against empty recorders.
        if (register) {
            ShortDistanceViewService().registerPushAndLongConnect()
            // the loudspeaker consumer is added 500 ms after registration
            idle(500)
        }
    }

    /**
     * Cast to the implementation so tests can edit tabs and currentPos directly.
     */
    fun tabs(): MaintabServiceImpl = ApiManager.getImpl(MaintabService::class.java) as MaintabServiceImpl

    fun showTabs(current: Int, vararg methods: String) {
        // Each name becomes a MainTabEntity. getListFragment goes to SD_SERVICE and every other
        // name to host.
        tabs().tabs.addAll(methods.map { MainTabEntity(if (it == "getListFragment") SD_SERVICE else "host", it) })
        tabs().currentPos = current
    }

    fun idle(ms: Long = 0) {
        // Runs the main-looper tasks due within ms of fake time. With 0 it runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets the backend answer every request made so far and the callbacks run. */
    fun network() {
        // Waits for outstanding requests first, then idles so the callbacks they posted to the
        // main looper run.
        MBNetwork.awaitIdle()
        idle()
    }
}
