/*
 * Provides a Robolectric host for the home tab tests. Before each test it resets the stub backend,
 * the location, the account and the recorded tracker, RN, route and bridge lists, then registers
 * ShortDistanceViewService and has it register pushes. Tests open the tab in a fresh
 * FragmentActivity, switch listening on or off through the native bridge, and step time with
 * settle and later, which alternate network idling with main-looper idling. Cargo and task rows go
 * into the stub backend as JSON, and views are found by a breadth-first walk. After each test the
 * activity is torn down and the backend is reset.
 */
package com.lorvonix.biz.shortdistance.home

import android.Manifest
import android.app.Application
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.biz.home.refresh.RefreshLayout
import com.lorvonix.biz.shortdistance.service.ShortDistanceViewService
import com.lorvonix.lib.account.AccountServiceImpl
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.rnservice.IRNServiceImpl
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.mb.lib.bridge.service.INativeInvokeBridgeServiceImpl
import com.mb.lib.network.service.MBNetwork
import com.wlqq.phantom.communication.CommunicationServiceManager
import com.wlqq.phantom.communication.IService
import io.manbang.davinci.service.DavinciServiceImpl
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part for the home tab tests: a logged-in driver at HERE, the module registered, its
 * tab put into a host activity, listening switched through the RN page's bridge.
 */
abstract class HomeHost {
    protected lateinit var app: Application
    protected lateinit var tab: ShortDistanceRnFragment
    private var controller: ActivityController<FragmentActivity>? = null
    /**
     * The service is looked up by its phantom name on every read; the !! throws if startHost has
     * not registered it.
     */
    protected val viewService: IService get() = CommunicationServiceManager.getService(VIEW_SERVICE)!!

    @Before
    fun startHost() {
        app = RuntimeEnvironment.getApplication()
        // Runs before the service is registered, because ShortDistanceContextUtil falls back to
        // ContextUtil.get() until it is handed a context.
        ContextUtil.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationService(true)
        AccountServiceImpl.setUserId("10001")
        ShortDistanceBackend.clear()
        ShortDistanceBackend.put("deliveryOptions", OPTIONS)
        LocationServiceImpl.setLocation(HERE)
        // These recorders are static and outlive a test, so they are emptied here; otherwise an
        // earlier test's events would match later assertions.
        listOf(MBTracker.events, IRNServiceImpl.events, Router.hostRoutes, INativeInvokeBridgeServiceImpl.calls)
            .forEach { it.clear() }
        CommunicationServiceManager.register(ShortDistanceViewService())
        // Registers pushes with no context, as the host does, so the module runs on the fallback
        // application context until the tab is opened.
        viewService.call("registerPushAndLongChain")
    }

    @After
    fun stopHost() {
        closeTab()
        ShortDistanceBackend.reset()
    }

    protected fun locationService(on: Boolean) {
        // The master location switch and both providers follow the same flag, so
        // locationService(false) turns GPS and network location off together.
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(on)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    protected fun openTab(): ShortDistanceRnFragment {
        // setup() creates, starts and resumes the activity, so the fragment is added to an
        // activity that is already resumed.
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller = c
        // The cast fails if the service returns anything other than the tab fragment.
        tab = viewService.call("getListFragment", c.get()) as ShortDistanceRnFragment
        // The main tab marks the tab shown before it is attached; onResume then makes it visible.
        tab.onTabVisible(true)
        // commitNow attaches the fragment synchronously, so its view exists when settle runs.
        c.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        settle()
        return tab
    }

    protected fun closeTab() {
        // With no tab open, controller is null and nothing runs; clearing it makes a second
        // closeTab, such as the one in stopHost, do nothing.
        controller?.pause()?.stop()?.destroy()
        controller = null
        settle()
    }

    /** The RN page turns listening on or off through the module's bridge. */
    protected fun listen(on: Boolean) {
        val params = mapOf("module" to "shortdistance", "business" to "listen",
            "method" to "postShortCargoListenStatus", "params" to mapOf("status" to on))
        // The reply callback is ignored. tab is lateinit, so openTab must run before listen.
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(tab.context, params) { _, _ -> }
        settle()
    }

    /** Lets every request answer and the main looper run what is due. */
    protected fun settle() = repeat(4) {
        MBNetwork.awaitIdle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun later(ms: Long) {
        // idleFor moves the paused main looper's clock forward, running the delayed tasks that
        // come due; settle then answers any requests those tasks sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    protected fun touch(action: Int, y: Float) {
        // Fixed x of 100 and meta state 0; the event goes straight to the refresh layout and is
        // recycled once it has been dispatched.
        val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0)
        refresh.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * expireAt is one hour from now. The ${'$'} escapes leave the literal ${num} and ${amount}
     * placeholders in the subtitle; with amount 1500 in hundredths of a yuan, the tests expect
     * "今日完成3单，奖励15元".
     */
    protected fun task() = ShortDistanceBackend.put("tasks", """{"taskId":501,"expireAt":${System.currentTimeMillis() + 3_600_000},
        "taskCenterSubtitle":"今日完成${'$'}{num}单，奖励${'$'}{amount}元","num":"3","amount":1500,"buttonText":"去接单",
        "buttonType":2,"progressStart":1,"progressEnd":3,"h5Url":"https://h5.example.com/task?taskId=501","needReceive":true}""")

    /** A finger pulls the list down to y and lets go. */
    protected fun pull(y: Float) {
        // The drag starts at 50 and passes through 80 before reaching y, where the finger lifts.
        touch(MotionEvent.ACTION_DOWN, 50f)
        touch(MotionEvent.ACTION_MOVE, 80f)
        touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, y)
    }

    /**
     * The first RefreshLayout in breadth-first order under the tab's view; requireView throws if
     * the tab has no view.
     */
    protected val refresh: RefreshLayout get() = all<RefreshLayout>(tab.requireView()).first()
    protected val list: RecyclerView get() = all<RecyclerView>(refresh).first()

    /** Load addresses of the cargo cards laid out, top first. */
    protected fun shown(): List<String?> = all<DavinciServiceImpl.TemplateView>(list)
        .sortedBy { list.getChildAdapterPosition(list.findContainingItemView(it)!!) }
        .map { it.shownFields["loadAddress"] }

    /**
     * One degree of latitude is taken as 111.2 km, so km moves the cargo due north of HERE. For
     * example, km = 5.0 adds about 0.045 degrees. Longitude stays the same, so the distance is
     * purely north-south.
     */
    protected fun cargo(id: Long, km: Double = 1.0, city: Int = 310100, reservation: Boolean = false) =
        ShortDistanceBackend.put("cargos", JsonObject().apply {
            addProperty("cargoId", id)
            addProperty("cityId", city)
            addProperty("lat", HERE.latitude + km / 111.2)
            addProperty("lon", HERE.longitude)
            addProperty("templateName", "sdcargo/short_distance_cargo")
            addProperty("reservationFlag", reservation)
            addProperty("loadAddress", "装货地$id")
            addProperty("unloadAddress", "卸货地$id")
        })

    companion object {
        const val VIEW_SERVICE = "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService"
        // Every cargo position is derived from this latitude and longitude.
        val HERE = LocationInfo(true, 31.2235, 121.5448, "上海市", "上海市", "浦东新区", "世纪大道", "上海市浦东新区世纪大道88号")
        const val TIP = "下拉刷新可获取最新位置附近的货源"
        // These fields match DeliveryOtherConfig's: the navigation thumbnail is on, task cards
        // last 30 s, TIP is the only refresh tip, the two location dialog texts are set, and a
        // guidance card stays 15 s.
        val OPTIONS = """{"cityId":0,"districtId":0,"config":{"businessType":1800,"suspendingNavigationEnable":1,
            "taskPlaySec":30,"locationEducationTips":["$TIP"],"failedLocationTip":"请开启定位服务",
            "appLocationClosingTip":"请允许定位权限","guideNoticeCard":{"title":"附近货源较少","subTitle":"去看看",
            "button":"查看推荐地点","playSec":15}}}"""

        // inline is required for the reified T, which lets the loop test `v is T` at run time.
        inline fun <reified T> all(root: View): List<T> {
            val found = ArrayList<T>()
            val queue = ArrayDeque(listOf(root))
            while (queue.isNotEmpty()) {
                // Taking from the front makes the walk breadth-first: the root first, then each
                // level in child order, so first() returns the shallowest match.
                val v = queue.removeFirst()
                if (v is T) found.add(v)
                if (v is ViewGroup) (0 until v.childCount).forEach { queue.add(v.getChildAt(it)) }
            }
            return found
        }
    }
}
