/*
 * Runs OrderReceivingGuidanceActivity end to end, opened through its ymm route with a round id and
 * push time, against ShortDistanceBackend data. Helpers find the address list, the map view placed
 * in map_container, the sheet's top edge and marker state. drag feeds a synthetic gesture, and
 * settle pumps computeScroll and the main looper until the sheet's motion is done. Tests cover a
 * missing map service, the list, markers and sheet bounds, address taps into the route plan,
 * closing with a toast on expired or empty rounds, and retry after a backend failure.
 */
package com.lorvonix.biz.shortdistance.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.guidance.OrderReceivingGuidanceActivity
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.hostStarts
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.lastHostRoute
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.open
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.waitUntil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.wlqq.phantom.plugin.amap.service.interfaces.IMapMarker
import com.wlqq.phantom.plugin.amap.service.interfaces.IMapService
import com.wlqq.phantom.plugin.amap.service.interfaces.StandInMapView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A fixed screen size and density keep the sheet positions and pixel drag distances the same on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class OrderReceivingGuidanceTest {

    /**
     * Round id whose backend data yields three addresses, as the list and marker counts below
     * show.
     */
    private val round = "R20261216001"

    @Before
    fun setUp() = hostStarts()

    /**
     * pushTime defaults to now, so the round is still valid unless a test passes an older time.
     */
    private fun openRound(roundId: String = round, pushTime: Long = System.currentTimeMillis()) = open(
        "ymm://shortdistance/orderreceivingguidance?roundId=$roundId&isExternal=false&pushTime=$pushTime",
        OrderReceivingGuidanceActivity::class.java
    )

    private fun OrderReceivingGuidanceActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Takes the first child of map_container. The cast fails if the map service put any other view
     * type there.
     */
    private fun OrderReceivingGuidanceActivity.map() = findViewById<ViewGroup>(R.id.map_container).getChildAt(0) as StandInMapView
    /**
     * The top of bottom_layout is the sheet position that the drag assertions compare.
     */
    private fun OrderReceivingGuidanceActivity.sheetTop() = findViewById<View>(R.id.bottom_layout).top
    private fun IMapMarker.isScaled(): Boolean {
        val image = (this as StandInMapView.Marker).view.findViewById<ImageView>(R.id.marker_image)
        // A marker counts as selected when its image was created from ic_map_marker_scale.
        return shadowOf(image.drawable).createdFromResId == R.drawable.ic_map_marker_scale
    }

    private fun IMapMarker.tap() = (this as StandInMapView.Marker).view.performClick()

    /**
     * One DOWN, ten MOVEs 16 ms apart at x=200, then an UP at 176 ms, all sent to one view. For
     * example, dragging from restTop+50 to restTop+250 advances each MOVE by 20 px.
     */
    private fun drag(target: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, fromY, 0))
        for (i in 1..10) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 200f, fromY + (toY - fromY) * i / 10, 0))
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 200f, toY, 0))
        settle(target)
    }

    /** Frames until the settle animation ends. */
    private fun settle(target: View) {
        // 100 frames of 16 ms, or 1.6 s of looper time, with computeScroll called each frame so
        // that motion driven through it advances.
        repeat(100) {
            target.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    @Test
    fun withoutAMapViewTheAddressesStillShow() {
        // A map service that returns null for every request, so the screen gets no map view. The
        // finally block registers null again even if the assertions fail.
        ApiManager.register(IMapService::class.java, IMapService { _, _ -> null })
        try {
            val activity = openRound()
            // The list still fills with all three addresses, while map_container stays empty.
            waitUntil { activity.list().visibility == View.VISIBLE && activity.list().childCount == 3 }
            assertEquals(0, activity.findViewById<ViewGroup>(R.id.map_container).childCount)
        } finally {
            ApiManager.register(IMapService::class.java, null)
        }
    }

    @Test
    fun roundAddressesFillListAndMap_markerTapSheetDragAndAddressTap() {
        val activity = openRound()
        val list = activity.list()
        // Loading is asynchronous, so waitUntil polls until the list is visible and bound.
        waitUntil { list.visibility == View.VISIBLE && list.childCount == 3 }

        val first = list.getChildAt(0)
        assertEquals("外高桥物流园", first.findViewById<TextView>(R.id.poi).text.toString())
        assertEquals("上海市浦东新区富特北路211号", first.findViewById<TextView>(R.id.poi_detail).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.distance_and_time).visibility)
        assertEquals("距离", first.findViewById<TextView>(R.id.distance_key).text.toString())
        // Only the units are checked, since distance and time depend on where the device is.
        assertTrue(first.findViewById<TextView>(R.id.distance_value).text.endsWith("km"))
        assertTrue(first.findViewById<TextView>(R.id.time_value).text.endsWith("分钟"))
        assertEquals("去这里", first.findViewById<TextView>(R.id.navi_tip).text.toString())

        // one marker per address; tapping one enlarges it, tapping another shrinks the first again
        val map = activity.map()
        // There is one marker per address.
        assertEquals(3, map.markers.size)
        assertEquals(0, map.markers.count { it.isScaled() })
        map.markers[0].tap()
        // single() also asserts that exactly one marker was enlarged by the first tap.
        val selected = map.markers.single { it.isScaled() }
        map.markers.first { it !== selected }.tap()
        assertEquals(3, map.markers.size)
        assertEquals(1, map.markers.count { it.isScaled() })
        // Selection swaps marker objects rather than changing them in place. After the second tap
        // there are still three markers, one scaled, and the earlier selected instance is gone.
        assertFalse("the first selection is replaced by a normal marker", map.markers.contains(selected))

        // the sheet is dragged down to its lower bound and back up to its upper one; a touch on
        // the map collapses it again
        val swipe = activity.findViewById<View>(R.id.swipe_layout)
        val restTop = activity.sheetTop()
        // A 200 px drag down must move the sheet more than 200 px, so after release it settles
        // lower than the finger left it.
        drag(swipe, restTop + 50f, restTop + 250f)
        val lowTop = activity.sheetTop()
        assertTrue("sheet did not move down: $restTop -> $lowTop", lowTop > restTop + 200)
        // A 200 px drag up from the low position returns the sheet exactly to restTop.
        drag(swipe, lowTop + 50f, lowTop - 150f)
        assertEquals(restTop, activity.sheetTop())
        // A 350 px drag up from rest leaves the sheet at restTop.
        drag(swipe, restTop + 50f, restTop - 300f)
        assertEquals("the upper bound holds", restTop, activity.sheetTop())
        val t = SystemClock.uptimeMillis()
        // A single ACTION_DOWN on the map, with no UP, sends the sheet back to the low position.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        settle(swipe)
        assertEquals(lowTop, activity.sheetTop())

        // tapping an address opens the route plan, which the nav filter redirects
        list.getChildAt(1).performClick()
        // Child 1 is the second address. The host receives the flutter.dynamic URI for
        // BaseRoutePlane, the page the nav filter gives base_route_plane.
        val route = lastHostRoute()!!
        assertEquals("flutter.dynamic", route.authority)
        assertEquals("BaseRoutePlane", route.getQueryParameter("page"))
        assertEquals("order_receiving_guidance", route.getQueryParameter("source"))
        // endPOI is a JSON string parameter naming the tapped address and its coordinates.
        val end = JSONObject(route.getQueryParameter("endPOI")!!)
        assertEquals("张江高科货运站", end.getString("name"))
        assertEquals(31.2035, end.getDouble("lat"), 1e-9)
    }

    @Test
    fun expiredOrEmptyRoundToastsAndCloses() {
        // expired: the round's own text
        var activity = openRound(pushTime = System.currentTimeMillis() - 31 * 60_000L)
        waitUntil { activity.isFinishing }
        assertEquals("本轮推荐已过期，请留意下一次推送", (ShadowToast.getLatestToast().view as TextView).text.toString())

        // expired without a text: the default one
        ShortDistanceBackend.put("rounds", """{"roundId":"R2","validMinutes":1,"addresses":[{"poi":"A","lat":31.0,"lon":121.0}]}""")
        // R2 is valid for 1 minute and was pushed 2 minutes ago (2 > 1), with no expireDesc, so
        // the toast falls back to the default text.
        activity = openRound("R2", System.currentTimeMillis() - 2 * 60_000L)
        waitUntil { activity.isFinishing }
        assertEquals("当前货源雷达已失效", (ShadowToast.getLatestToast().view as TextView).text.toString())

        // a valid round without addresses closes the same way
        ShortDistanceBackend.put("rounds", """{"roundId":"R3","validMinutes":30,"expireDesc":"x","addresses":[]}""")
        // Reset so that the toast read below is the one from this case.
        ShadowToast.reset()
        // R3 is within its 30 minutes and has an expireDesc. Its empty address list still closes
        // the screen with the default text, not "x".
        activity = openRound("R3")
        waitUntil { activity.isFinishing }
        assertEquals("当前货源雷达已失效", (ShadowToast.getLatestToast().view as TextView).text.toString())
    }

    @Test
    fun backendErrorShowsRetryAndRetryLoadsAgain() {
        // A failure fault on guidePoiInfo makes the round load fail. The screen stays open, with
        // the retry view shown and the list gone.
        ShortDistanceBackend.put("faults", """{"endpoint":"guidePoiInfo","kind":"failure","message":"timeout"}""")
        val activity = openRound()
        val retry = activity.findViewById<View>(R.id.retry_view)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.list().visibility)
        assertFalse(activity.isFinishing)

        // With the fault removed, child 1 of the retry view is clicked as the retry control.
        ShortDistanceBackend.remove("faults", "endpoint", "guidePoiInfo")
        (retry as ViewGroup).getChildAt(1).performClick()
        // loading_layout is visible straight after the click, before the new load has finished.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_layout).visibility)
        waitUntil { activity.list().visibility == View.VISIBLE && activity.list().childCount == 3 }
        assertEquals(View.GONE, retry.visibility)
    }
}
