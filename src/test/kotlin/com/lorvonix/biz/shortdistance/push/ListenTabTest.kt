/*
 * Tests the listening flow on the home tab. A FragmentActivity hosts the list fragment from
 * ShortDistanceViewService, the RN side's listen switch is sent through the listenOrder bridge,
 * and LocationUploadServiceImpl records each upload and provider. The upload interval comes from
 * the city's delivery options, 30 s here, or is 10 s when fetching them fails. A guidance push
 * while the tab shows must leave no banner, notification, speech or open push turn. Each test
 * builds its own activity, and tearDown takes it down.
 */
package com.lorvonix.biz.shortdistance.push

import android.app.NotificationManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.service.ShortDistanceViewService
import com.lorvonix.lib.appbanner.BannerManager
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.upload.service.LocationUploadService
import com.lorvonix.lib.location.upload.service.LocationUploadServiceImpl
import com.lorvonix.lib.push.PushModularCenter
import com.lorvonix.lib.tts.Speaker
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** On the home tab, listening through ListenOrderBridge uploads the location; a guidance push while it shows. */
@RunWith(RobolectricTestRunner::class)
class ListenTabTest {

    /**
     * Cast to the recording implementation PushHost.start registers, so uploads and providerList
     * can be read.
     */
    private val upload get() = ApiManager.getImpl(LocationUploadService::class.java) as LocationUploadServiceImpl

    /**
     * Kept so tearDown can pause, stop and destroy the activity. It stays null when a test never
     * shows the tab.
     */
    private var host: ActivityController<FragmentActivity>? = null

    @Before
    fun setUp() {
        PushHost.start()
    }

    @After
    fun tearDown() {
        host?.pause()?.stop()?.destroy()
    }

    /** The host's main tab: the module's fragment, visible. */
    private fun showTab(): ShortDistanceRnFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { host = it }.get()
        val fragment = ShortDistanceViewService().getListFragment(activity) as ShortDistanceRnFragment
        // onTabVisible(true) is called before the fragment is committed. commitNow then attaches
        // it synchronously, and network() lets its startup requests answer.
        fragment.onTabVisible(true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        PushHost.network()
        return fragment
    }

    /** The RN page turns listening on or off. */
    private fun listen(status: Boolean) {
        // This is the same map a page sends to the bridge. The null callback means no reply is
        // awaited, and network() lets the requests it starts complete.
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(
            PushHost.app,
            mapOf("module" to "shortdistance", "business" to "listenOrder", "method" to "postShortCargoListenStatus",
                "params" to mapOf("status" to status)), null
        )
        PushHost.network()
    }

    @Test
    fun listeningUploadsTheLocationAtTheCityIntervalUntilItStops() {
        showTab()
        listen(true)
        // Listening uploads once at once, with the 30 s city interval as 30_000 ms and the
        // latitude PushHost.start set.
        assertEquals(listOf(30_000), upload.uploads.map { it.interval })
        assertEquals(100, upload.uploads.single().flag)
        assertEquals(31.2240, upload.uploads.single().location!!.latitude, 1e-6)
        // Advancing the main looper by one interval adds the second upload.
        PushHost.idle(30_000)
        assertEquals(2, upload.uploads.size)

        listen(false)
        // Four intervals after listening stops bring no new upload.
        PushHost.idle(120_000)
        assertEquals(2, upload.uploads.size)

        // on again: one upload per interval, not one per provider added so far
        listen(true)
        // Turning listening back on uploads at once and again after 30 s, so the count is 2 + 1 +
        // 1 = 4.
        PushHost.idle(30_000)
        assertEquals(4, upload.uploads.size)
    }

    @Test
    fun withoutDeliveryOptionsTheUploadIntervalIsTenSeconds() {
        // With the delivery-options request failing there is no city interval, and the single
        // provider uploads every 10_000 ms.
        ShortDistanceBackend.put("faults", """{"endpoint":"listConfigDeliveryOptions","kind":"failure"}""")
        showTab()
        listen(true)
        assertEquals(listOf(10_000), upload.providerList.map { it.uploadInterval() })
    }

    @Test
    fun guidancePushWhileTheTabShowsBecomesTheCardNotABanner() {
        showTab()
        // trimMargin strips the leading | from the JSON's continuation line.
        PushModularCenter.deliver(
            """{"pushId":"p-3","bizType":"300066","title":"去货多的地方看看","speech":"附近货源较少",
            |"viewUrl":"ymm://shortdistance/orderreceivingguidance?roundId=r-8","payload":{"roundId":"r-8"}}""".trimMargin()
        )
        PushHost.idle()

        // The fragment reports its page as shown, and the push leaves no banner, system
        // notification, speech or current turn behind.
        assertTrue(ShortDistanceRnFragment.isPageShow())
        assertNull(BannerManager.getInstance().currentView)
        assertTrue(shadowOf(PushHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
        assertTrue(Speaker.spoken.isEmpty())
        assertNull(PushModularCenter.currentTurn())
    }
}
