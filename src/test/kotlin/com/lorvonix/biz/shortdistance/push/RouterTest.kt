package com.lorvonix.biz.shortdistance.push

import android.net.Uri
import com.lorvonix.biz.shortdistance.biz.guidance.OrderReceivingGuidanceActivity
import com.lorvonix.biz.shortdistance.biz.list.ShortDistanceListActivity
import com.lorvonix.biz.shortdistance.biz.orderscan.OrderScanActivity
import com.lorvonix.lib.scheme.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ymm://shortdistance/... through the router the module registered. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {

    /**
     * Returns the Intent for one of the module's screens, or null when the URL was handed to the
     * host instead.
     */
    private fun route(url: String) = Router.route(PushHost.app, Uri.parse(url))

    @Before
    fun setUp() {
        PushHost.start()
    }

    @Test
    fun eachPathGivesItsScreenInThePluginPackage() {
        // shortpushedcargoes and nearbycargo both resolve to the same list screen.
        val list = route("ymm://shortdistance/shortpushedcargoes")!!
        assertEquals(ShortDistanceListActivity::class.java.name, list.component!!.className)
        assertEquals("com.wlqq.phantom.plugin.shortdistance", list.component!!.packageName)
        assertEquals(ShortDistanceListActivity::class.java.name, route("ymm://shortdistance/nearbycargo")!!.component!!.className)
        assertEquals(OrderScanActivity::class.java.name, route("ymm://shortdistance/ordertesting")!!.component!!.className)

        // roundId and pushTime come back as string extras. isExternal is not in this URL, yet the
        // extra reads true; the false given to getBooleanExtra is only the fallback for a missing
        // extra.
        val guidance = route("ymm://shortdistance/orderreceivingguidance?roundId=r-7&pushTime=1700000000000")!!
        assertEquals("com.wlqq.phantom.plugin.shortdistance", guidance.component!!.packageName)
        assertEquals(OrderReceivingGuidanceActivity::class.java.name, guidance.component!!.className)
        assertEquals("r-7", guidance.getStringExtra(OrderReceivingGuidanceActivity.ROUND_ID))
        assertTrue(guidance.getBooleanExtra(OrderReceivingGuidanceActivity.IS_EXTERNAL, false))
        assertEquals("1700000000000", guidance.getStringExtra(OrderReceivingGuidanceActivity.PUSH_TIME))
    }

    @Test
    fun listenAndNearbyOpenTheMainTabWhenTheHostHasTheShortDistanceTab() {
        PushHost.showTabs(0, "home", "getListFragment", "mine")
        assertNull(route("ymm://shortdistance/listen"))
        assertEquals(listOf(Uri.parse("ymm://main/main?index=1")), Router.hostRoutes)
    }

    @Test
    fun navFilterRedirectsItsPathsAndPassesTheRestOn() {
        // linkedMapOf keeps insertion order, so the paths are checked and reported in a fixed
        // order. Each value is the page name the redirect appends.
        val pages = linkedMapOf(
            "route_plane" to "SDCalculatePage", "road_rescue_list" to "RescueListPage",
            "poi_image_brower" to "NaviPOIImageBrower", "navi_end" to "NaviEndPage",
            "nearby_car_sticker_map" to "NearbyCarStickerMap", "base_route_plane" to "BaseRoutePlane",
            "base_navi_end" to "BaseNaviEnd"
        )
        // hostRoutes is cleared per path so that single() proves this call produced exactly one
        // host route. The original orderId=9 stays first, with biz and page after it.
        pages.forEach { (path, page) ->
            Router.hostRoutes.clear()
            assertNull(route("ymm://shortdistance/$path?orderId=9"))
            assertEquals(
                Uri.parse("ymm://flutter.dynamic/dynamic-page?orderId=9&biz=shortdistance&page=$page"),
                Router.hostRoutes.single()
            )
        }
        Router.hostRoutes.clear()
        // base_nav and nav are rewritten only in authority, to nav, keeping path and query as
        // given.
        route("ymm://shortdistance/base_nav?lat=31.2")
        route("ymm://shortdistance/nav")
        assertEquals(listOf(Uri.parse("ymm://nav/base_nav?lat=31.2"), Uri.parse("ymm://nav/nav")), Router.hostRoutes)

        // not a nav page: passed on to the module's own paths
        Router.hostRoutes.clear()
        // A navigation name in the query alone does not trigger the redirect; ordertesting still
        // opens its own screen.
        assertEquals(OrderScanActivity::class.java.name, route("ymm://shortdistance/ordertesting?from=route_plane")!!.component!!.className)
        // nav_test only begins with nav, so it is not redirected. It has no screen here either, so
        // route returns null and no host route is recorded.
        assertNull(route("ymm://shortdistance/nav_test"))
        assertTrue(Router.hostRoutes.isEmpty())
    }
}
