/*
 * Tests the shortdistance bridge methods by invoking them through INativeInvokeBridgeService as a
 * page would, with module, business, method and params in one map. The navi methods are checked by
 * what INativeInvokeBridgeServiceImpl recorded for the nav module and by the reply that comes
 * back. The listenOrder method is checked by the JSONObject events it posts on the default
 * EventBus. PushHost.start runs before each test and clears the recorded calls and the nav
 * configuration.
 */
package com.lorvonix.biz.shortdistance.push

import com.lorvonix.lib.componentcore.ApiManager
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.mb.lib.bridge.service.INativeInvokeBridgeServiceImpl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The module's bridges as another page calls them; the nav ones forward to the nav module. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * Collects every JSONObject posted on the EventBus while it is registered.
     */
    class Heard {
        val events = mutableListOf<JSONObject>()

        @Subscribe
        fun on(event: JSONObject) {
            events.add(event)
        }
    }

    @Before
    fun setUp() {
        PushHost.start()
    }

    /** Calls a bridge of the module; returns the reply (success flag, JSON). */
    private fun call(business: String, method: String, params: Map<String, Any?>? = null): Pair<Boolean, JSONObject?> {
        // The callback can run later on the main looper, so the reply is captured here and read
        // only after idle(). If the bridge never answered, reply stays null and !! throws. A
        // non-null result string is parsed into a JSONObject.
        var reply: Pair<Boolean, JSONObject?>? = null
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(
            PushHost.app, mapOf("module" to "shortdistance", "business" to business, "method" to method, "params" to params)
        ) { success, result -> reply = success to result?.let { JSONObject(it) } }
        PushHost.idle()
        return reply!!
    }

    /** What the nav module was last asked. */
    private fun navCall(): Map<String, *> = INativeInvokeBridgeServiceImpl.calls.last { it["module"] == "nav" }

    @Test
    fun navBridgesForwardToTheNavModuleAndAnswerWithItsReply() {
        // The params are forwarded unchanged, and the reply's data carries the orderId back.
        val shown = call("navi", "showNaviThumbnailView", mapOf("orderId" to "o-1", "bizType" to "sd", "navFunctionType" to 2))
        assertTrue(shown.first)
        assertEquals("navi", navCall()["business"])
        assertEquals("showNaviThumbnailView", navCall()["method"])
        assertEquals(mapOf("orderId" to "o-1", "bizType" to "sd", "navFunctionType" to 2), navCall()["params"])
        assertEquals("o-1", shown.second!!.getJSONObject("data").getString("orderId"))

        call("navi", "openSystemURL", mapOf("urlString" to "tel:10086"))
        assertEquals(mapOf("urlString" to "tel:10086"), navCall()["params"])

        // updateConfiguration stores navCarType 3. getConfiguration then answers with code 0, that
        // value, and 0 for navDayNightMode, which was never set.
        assertTrue(call("navi", "updateConfiguration", mapOf("navCarType" to 3)).first)
        val configuration = call("navi", "getConfiguration").second!!
        assertEquals(0, configuration.getInt("code"))
        assertEquals(3, configuration.getJSONObject("data").getInt("navCarType"))
        assertEquals(0, configuration.getJSONObject("data").getInt("navDayNightMode"))

        // The forwarded params gain strategy 10 although the caller passed none, and the reply
        // holds an empty naviRoutes array.
        val route = call("navi", "independentCalculateRoute", mapOf("startPOI" to mapOf("name" to "A", "lat" to 31.2, "lon" to 121.5)))
        assertEquals("independentCalculateRoute", navCall()["method"])
        assertEquals(10, (navCall()["params"] as Map<*, *>)["strategy"])
        assertEquals(0, route.second!!.getJSONObject("data").getJSONArray("naviRoutes").length())

        // routeUID goes in as Int 7 and is forwarded as Long 7L, so the map equality fails if it
        // stays an Int.
        call("navi", "switchIndependentRoute", mapOf("routeUID" to 7, "routeGroupTag" to "g-1"))
        assertEquals(mapOf("routeUID" to 7L, "routeGroupTag" to "g-1"), navCall()["params"])
    }

    @Test
    fun listenOrderBridgePostsTheListenStatusEvent() {
        val heard = Heard()
        EventBus.getDefault().register(heard)
        // Unregistering in finally keeps Heard from staying subscribed when an assertion fails.
        try {
            assertTrue(call("listenOrder", "postShortCargoListenStatus", mapOf("status" to true)).first)
            call("listenOrder", "postShortCargoListenStatus", mapOf("status" to false))
        } finally {
            EventBus.getDefault().unregister(heard)
        }
        // Each call posts one event named PostShortCargoListenStatusNotification, with data.status
        // mirroring the param, in call order.
        assertEquals(listOf("PostShortCargoListenStatusNotification", "PostShortCargoListenStatusNotification"),
            heard.events.map { it.getString("eventName") })
        assertTrue(heard.events[0].getJSONObject("data").getBoolean("status"))
        assertFalse(heard.events[1].getJSONObject("data").getBoolean("status"))
    }
}
