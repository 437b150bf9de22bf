/*
 * Checks what PushHost.start installs for the shortdistance module: the delegated router, push
 * consumers for two bizType values, one long-connection consumer per cargo topic, and bridge
 * methods under navi and listenOrder. Each test starts the host first. It then probes through
 * PushModularCenter.deliver, LCPushService.consumersOf and the INativeInvokeBridgeService
 * callback. With client "shipper", neither bizType is taken and the cargo-off topic has no
 * consumer.
 */
package com.lorvonix.biz.shortdistance.push

import com.lorvonix.biz.shortdistance.common.router.ShortDistanceRouter
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.push.PushModularCenter
import com.mb.framework.MBModule
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** registerPushAndLongChain installs the router, the push and long-connection consumers and the bridges. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    /**
     * A getter, so each use asks ApiManager again and sees the implementation that this test's
     * PushHost.start left registered.
     */
    private val lc get() = ApiManager.getImpl(LCPushService::class.java)

    /**
     * Builds one fixed push whose pushId and bizType both come from the argument. The tests read
     * the Boolean result as whether a registered consumer took it.
     */
    private fun push(bizType: String) =
        PushModularCenter.deliver("""{"pushId":"p-$bizType","bizType":"$bizType","title":"t","text":"x","payload":{"cargoId":20001}}""")

    private fun bridge(business: String, method: String, params: Map<String, Any?>? = null): Boolean {
        // Stays null until the bridge callback runs, so the !! below fails the test if the
        // callback never fired.
        var answered: Boolean? = null
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(
            PushHost.app, mapOf("module" to "shortdistance", "business" to business, "method" to method, "params" to params)
        ) { success, _ -> answered = success }
        // Idled before the answer is read, so a callback queued to run later has already run.
        PushHost.idle()
        return answered!!
    }

    @Test
    fun registrationInstallsRouterConsumersAndBridges() {
        PushHost.start()

        assertTrue(MBModule.delegatedRouter("shortdistance") is ShortDistanceRouter)
        assertTrue(push("30055"))
        assertTrue(push("300066"))
        // The count must be exactly 1, so a second registration of the same topic fails the test
        // as surely as a missing one.
        assertEquals(1, lc.consumersOf("cargo-notify-shortDistance-cargo-off-pop").size)
        assertEquals(1, lc.consumersOf("cargo-notify-sd-lpk-pop").size)
        assertTrue(bridge("navi", "hideNaviThumbnailView"))
        assertTrue(bridge("navi", "getConfiguration"))
        // Methods that read params get them in the same map, here an Int routeUID and a Boolean
        // status.
        assertTrue(bridge("navi", "switchIndependentRoute", mapOf("routeUID" to 3)))
        assertTrue(bridge("listenOrder", "postShortCargoListenStatus", mapOf("status" to false)))
    }

    @Test
    fun shipperClientRegistersNoPushOrCargoOffConsumer() {
        // Same start with client "shipper". The assertions below expect both bizTypes refused and
        // the cargo-off topic left empty.
        PushHost.start(client = "shipper")

        assertFalse(push("30055"))
        assertFalse(push("300066"))
        assertTrue(lc.consumersOf("cargo-notify-shortDistance-cargo-off-pop").isEmpty())
    }
}
