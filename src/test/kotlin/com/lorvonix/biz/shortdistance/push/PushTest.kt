/*
 * Tests how the module handles two push types delivered through PushModularCenter: 30055 for new
 * cargo and 300066 for order-receiving guidance. With an Activity in the foreground a push becomes
 * an in-app banner from BannerManager; without one it becomes a system notification. The tests
 * read the banner's views, the EventBus events, the spoken text, the routed URIs and the
 * notifications, and currentTurn() checks that a push releases its turn. DashDividerView is drawn
 * into a bitmap to check its dash and gap.
 */
package com.lorvonix.biz.shortdistance.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.guidance.OrderReceivingGuidanceActivity
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceGoodsPublishNotifyEvent
import com.lorvonix.biz.shortdistance.ui.pushbanner.DashDividerView
import com.lorvonix.lib.appbanner.BannerManager
import com.lorvonix.lib.push.PushModularCenter
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.tts.Speaker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Pushes 30055 (new cargo) and 300066 (order-receiving guidance) as the host delivers them. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Records the cargoId of each new-cargo event, in order.
     */
    class Heard {
        val cargos = mutableListOf<Long>()

        @Subscribe
        fun on(event: ShortDistanceGoodsPublishNotifyEvent) {
            cargos.add(event.cargoId)
        }
    }

    private val heard = Heard()

    /**
     * trimMargin strips the | markers. The payload's ti is appended to viewUrl when the banner is
     * tapped.
     */
    private val cargoPush = """{"pushId":"p-1","bizType":"30055","title":"附近新货源","text":"浦东新区到闵行区",
        |"speech":"附近有新货源","viewUrl":"ymm://view/cargo?cargoId=20001","payload":{"cargoId":20001,"ti":"t9"}}""".trimMargin()
    /**
     * payload.buttonDesc becomes the banner's button text.
     */
    private val guidancePush = """{"pushId":"p-2","bizType":"300066","title":"去货多的地方看看","text":"前方两公里货源更多",
        |"speech":"附近货源较少","viewUrl":"ymm://shortdistance/orderreceivingguidance?roundId=r-5",
        |"payload":{"roundId":"r-5","buttonDesc":"去看看"}}""".trimMargin()

    @Before
    fun setUp() {
        PushHost.start()
        EventBus.getDefault().register(heard)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(heard)
        // a banner still showing times out, so the next test's banner is not queued behind it
        PushHost.idle(5000)
    }

    /**
     * Building and setting up an Activity gives the foreground case, in which these pushes become
     * banners.
     */
    private fun foreground(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * !! fails the test when no banner is showing.
     */
    private fun banner(): View = BannerManager.getInstance().currentView!!

    /**
     * Reads the text of the view with the given id inside the current banner.
     */
    private fun text(id: Int) = banner().findViewById<TextView>(id).text.toString()

    private fun notifications() =
        shadowOf(PushHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun newCargoInTheForegroundShowsTheFetchedCargoAndOpensItsSchema() {
        foreground()
        PushModularCenter.deliver(cargoPush)
        PushHost.idle()

        // The push posts its event, and the banner shows the addresses, price and time of cargo
        // 20001 as the backend returns them, not the push's own text.
        assertEquals(listOf(20001L), heard.cargos)
        assertEquals("浦东新区 世纪大道88号", text(R.id.start_city_address))
        assertEquals("闵行区 莘庄工业区春东路508号", text(R.id.end_city_address))
        assertEquals("180", text(R.id.price))
        assertEquals("今天 14:00-16:00", text(R.id.push_time))
        assertTrue(text(R.id.push_distance).isNotEmpty())
        // The banner's sound segments include the start address from the fetched cargo.
        assertTrue(BannerManager.getInstance().currentBanner!!.onlineSoundSegments!!.any { it.contains("世纪大道88号") })
        assertTrue(notifications().isEmpty())

        banner().findViewById<View>(R.id.root).performClick()
        // Tapping routes the viewUrl with the payload's ti appended as a query parameter.
        assertEquals(listOf(Uri.parse("ymm://view/cargo?cargoId=20001&ti=t9")), Router.hostRoutes)
        // the turn ends with the banner (its sound is the cargo's own)
        PushHost.idle(5000)
        assertNull(PushModularCenter.currentTurn())
    }

    @Test
    fun aCargoWhoseDetailsCannotBeFetchedShowsNoBannerAndFreesTheTurn() {
        foreground()
        // Cargo 99999 is delivered first and cannot be fetched. It still posts its event but shows
        // no banner, so the turn passes to 20001, whose banner becomes the current one.
        PushModularCenter.deliver(cargoPush.replace("20001", "99999"))
        PushModularCenter.deliver(cargoPush)
        PushHost.idle()

        assertEquals(listOf(99999L, 20001L), heard.cargos)
        assertEquals(20001L, BannerManager.getInstance().currentBanner!!.referPush.payload.getLong("cargoId"))
        assertEquals("180", text(R.id.price))
    }

    @Test
    fun newCargoInTheBackgroundIsASystemNotificationWithSpeech() {
        // No activity is set up, so this is the background case: a single notification whose
        // content intent carries the ti-extended URI, plus the push speech.
        PushModularCenter.deliver(cargoPush)
        PushHost.idle()

        val notification = notifications().single()
        assertEquals(Uri.parse("ymm://view/cargo?cargoId=20001&ti=t9"), shadowOf(notification.contentIntent).savedIntent.data)
        assertEquals(listOf("附近有新货源"), Speaker.spoken)
        assertEquals(listOf(20001L), heard.cargos)
        assertNull(PushModularCenter.currentTurn())
    }

    @Test
    fun guidanceInTheForegroundIsABannerOpeningTheGuidanceAsInternal() {
        // Kept so nextStartedActivity can be read from it after the tap.
        val activity = foreground()
        PushModularCenter.deliver(guidancePush)
        PushHost.idle()

        assertEquals("去货多的地方看看", text(R.id.push_title))
        assertEquals("前方两公里货源更多", text(R.id.push_content))
        assertEquals("去看看", text(R.id.push_button))
        // In the foreground, guidance speaks its speech text as well as showing the banner.
        assertEquals(listOf("附近货源较少"), Speaker.spoken)

        // Tapping starts OrderReceivingGuidanceActivity directly with roundId r-5 and IS_EXTERNAL
        // false. The default true in getBooleanExtra makes a missing extra fail the check.
        banner().findViewById<View>(R.id.root).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderReceivingGuidanceActivity::class.java.name, started.component!!.className)
        assertEquals("r-5", started.getStringExtra(OrderReceivingGuidanceActivity.ROUND_ID))
        assertFalse(started.getBooleanExtra(OrderReceivingGuidanceActivity.IS_EXTERNAL, true))
    }

    /**
     * Native graphics mode lets the Canvas draw real pixels into the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBannerDividerDrawsItsDashLengthThenItsGap() {
        // A 3 px dash and 1 px gap across 8 px put dashes at x 0 to 2 and 4 to 6 and gaps at 3 and
        // 7, read along the middle row y = 2 as ###.###.
        val divider = DashDividerView(PushHost.app, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.dashLength, "3px").addAttribute(R.attr.dashGap, "1px").build())
        divider.layout(0, 0, 8, 4)
        val bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        divider.draw(Canvas(bitmap))
        assertEquals("###.###.", (0 until 8).joinToString("") { if (Color.alpha(bitmap.getPixel(it, 2)) > 128) "#" else "." })
    }

    @Test
    fun guidanceInTheBackgroundIsANotification() {
        // In the background, guidance gives one notification whose intent data is the push's
        // viewUrl, unchanged.
        PushModularCenter.deliver(guidancePush)
        PushHost.idle()

        val notification = notifications().single()
        assertEquals(
            Uri.parse("ymm://shortdistance/orderreceivingguidance?roundId=r-5"),
            shadowOf(notification.contentIntent).savedIntent.data
        )
    }
}
