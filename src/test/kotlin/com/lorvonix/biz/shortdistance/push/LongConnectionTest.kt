/*
 * Tests two long-connection message types delivered through LCPushService. A cargo-off message
 * becomes a ShortDistanceCargoOffEvent, and a loudspeaker popup routes to the rn.cargomatch horn
 * dialog. The current host tab decides whether a popup opens, and popups that are not shown leave
 * a monitor event on page lpk carrying their type. Results are read from the EventBus subscriber,
 * the routes Router recorded and MBTracker's events, all of which PushHost.start resets.
 */
package com.lorvonix.biz.shortdistance.push

import android.net.Uri
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceCargoOffEvent
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.tracker.service.MBTracker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Long-connection messages: cargo off and the loudspeaker popup, throttled per type. */
@RunWith(RobolectricTestRunner::class)
class LongConnectionTest {

    /**
     * Records the cargoId of each cargo-off event, in order.
     */
    class Heard {
        val off = mutableListOf<String>()

        @Subscribe
        fun on(event: ShortDistanceCargoOffEvent) {
            off.add(event.cargoId)
        }
    }

    private val heard = Heard()

    @Before
    fun setUp() {
        PushHost.start()
        // Registered after start and unregistered in tearDown, so events from other tests are not
        // collected.
        EventBus.getDefault().register(heard)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(heard)
    }

    /**
     * Wraps a popup JSON with the given type and a title into popContent and delivers it on the
     * lpk-pop channel. It returns the inner JSON string, which the route's data parameter must
     * equal.
     */
    private fun horn(type: Int): String {
        val pop = JSONObject().put("type", type).put("title", "喇叭$type").toString()
        LCPushService.deliver("cargo-notify-sd-lpk-pop", JSONObject().put("popContent", pop).toString())
        return pop
    }

    /**
     * Returns the data query values of every route to the rn.cargomatch authority, in order.
     */
    private fun popups() = Router.hostRoutes.filter { it.authority == "rn.cargomatch" }.map { it.getQueryParameter("data") }

    /**
     * Returns the type param of each monitor event on page lpk, in order.
     */
    private fun warnings() = MBTracker.events.filter { it.type == "monitor" && it.page == "lpk" }.map { it.params["type"] }

    @Test
    fun cargoOffAndLoudspeakerPopupOnTheListedTabs() {
        LCPushService.deliver("cargo-notify-shortDistance-cargo-off-pop", """{"cargoId":"20003"}""")
        assertEquals(listOf("20003"), heard.off)

        // The current tab is index 1, the one mapped to SD_SERVICE's getListFragment. A type 2
        // popup there opens the horn dialog with theme 2 and the popup JSON as data.
        PushHost.showTabs(1, "home", "getListFragment", "mine")
        val pop = horn(2)
        assertEquals(Uri.parse("ymm://rn.cargomatch/hornpopupdialog?theme=2").buildUpon().appendQueryParameter("data", pop).build(),
            Router.hostRoutes.single())
    }

    @Test
    fun popupsAreThrottledPerTypeAndOnlyOnTheListedTabs() {
        // Index 0, nearbyCargoFragment, is a tab where popups show. The first type 2 shows, and
        // the second type 2 is dropped with a warning of 2. Type 3 shows, and both type 1 popups
        // show.
        PushHost.showTabs(0, "nearbyCargoFragment", "mine")
        val first = horn(2)
        horn(2)
        val other = horn(3)
        val free1 = horn(1)
        val free2 = horn(1)
        assertEquals(listOf(first, other, free1, free2), popups())
        assertEquals(listOf(2), warnings())

        // After switching to the mine tab the type 4 popup is not shown and popups stay at 4, but
        // a warning with type 4 is still recorded.
        PushHost.tabs().currentPos = 1
        horn(4)
        assertEquals(4, popups().size)
        assertEquals(listOf(2, 4), warnings())
    }
}
