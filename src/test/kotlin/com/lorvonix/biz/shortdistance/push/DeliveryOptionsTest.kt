/*
 * Tests DeliveryOptionsManager, the singleton that loads per-city delivery options from
 * ShortDistanceBackend and serves them by config key. init(cityId, districtId) starts the request,
 * and PushHost.network lets it answer. The second test resets the in-memory state, then checks
 * that the value kept from the earlier answer is served at once and replaced when the new answer
 * arrives.
 */
package com.lorvonix.biz.shortdistance.push

import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.biz.shortdistance.common.options.config.LocateIntervalConfig
import com.lorvonix.stubs.backend.ShortDistanceBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Delivery options per city from the backend, kept by businessType and cached. */
@RunWith(RobolectricTestRunner::class)
class DeliveryOptionsTest {

    /**
     * Read through INSTANCE on each access. PushHost.start clears its in-memory configList between
     * tests.
     */
    private val manager get() = DeliveryOptionsManager.INSTANCE

    /**
     * Null when no locate-interval config is held, which the cache test uses to show that memory
     * is empty.
     */
    private fun interval() = (manager.getConfig(DeliveryOptionsManager.DRIVER_LOCATE_INTERVAL) as LocateIntervalConfig?)?.interval

    @Before
    fun setUp() {
        // register = false skips push and long-connection registration, which these tests do not
        // need.
        PushHost.start(register = false)
    }

    @Test
    fun initLoadsTheCityOptionsByBusinessType() {
        manager.init(310100, 310115)
        // Lets the backend answer the init request before the configs are read.
        PushHost.network()

        assertEquals(30, interval())
        val other = manager.getConfig(DeliveryOptionsManager.SHORT_OTHER) as DeliveryOtherConfig
        assertEquals(1, other.suspendingNavigationEnable)
        assertEquals("附近货源较少", other.guideNoticeCard?.title)
        assertEquals(600L, other.advertInterval)
        assertEquals(30, other.taskPlaySec)
        assertEquals(2, other.locationEducationTips?.size)
        assertEquals("定位服务未开启，无法为您推荐附近货源，请开启定位", other.failedLocationTip)
    }

    @Test
    fun aLaterStartReadsTheCacheBeforeTheAnswer() {
        manager.init(310100, 310115)
        PushHost.network()
        // next start of the app: nothing in memory, the server now says 45 s
        PushHost.start(register = false)
        // The new answer sets interval 45 under businessType 16000, which is read back through
        // DRIVER_LOCATE_INTERVAL.
        ShortDistanceBackend.put("deliveryOptions", """{"cityId":310100,"districtId":310115,"config":{"businessType":16000,"interval":45}}""")
        // start cleared memory, so nothing is served before init.
        assertNull(interval())

        manager.init(310100, 310115)
        // init serves the 30 s value from the stored cache at once, before the network answers.
        // After network() the 45 s answer replaces it.
        assertEquals(30, interval())
        PushHost.network()
        assertEquals(45, interval())
    }
}
