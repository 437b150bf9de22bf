package com.lorvonix.biz.shortdistance.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.lorvonix.biz.shortdistance.service.ShortDistanceViewService
import com.lorvonix.lib.account.AccountServiceImpl
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.xavier.XRouter
import com.lorvonix.stubs.backend.ShortDistanceBackend
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host's part for the screen tests: app, user, device location, store, module registration. */
object ScreenTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun hostStarts(userId: String = "20001") {
        ContextUtil.init(app)
        ShortDistanceBackend.reset()
        Router.hostRoutes.clear()
        AccountServiceImpl.setUserId(userId)
        LocationServiceImpl.setLocation(
            LocationInfo(true, 31.2304, 121.4737, "上海市", "上海市", "黄浦区", "人民广场", "人民大道200号")
        )
        ShortDistanceViewService().registerPushAndLongConnect()
    }

    /** Routes the URI as the host does and creates the activity its Intent names. */
    fun <T : Activity> open(uri: String, cls: Class<T>): T = controller(uri, cls).get()

    fun <T : Activity> controller(uri: String, cls: Class<T>): ActivityController<T> {
        assertTrue("route gave no page", XRouter.resolve(app, uri).start(app))
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertNotNull("nothing started for $uri", intent)
        // The backend answers one call at a time: holding it until the first frame has laid the
        // page out gives the order a device's network latency gives.
        return synchronized(ShortDistanceBackend::class.java) {
            Robolectric.buildActivity(cls, intent).setup().also {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }
    }

    /** Runs the main looper (and its clock) until cond holds; background work runs in real time. */
    fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun lastHostRoute(): Uri? = Router.hostRoutes.lastOrNull()
}
