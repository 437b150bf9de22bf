package com.lorvonix.biz.shortdistance.network

import android.os.Looper
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoReq
import com.lorvonix.biz.shortdistance.model.list.CargoItem
import com.lorvonix.biz.shortdistance.model.list.CargoListRequest
import com.lorvonix.biz.shortdistance.model.list.CargoListResponse
import com.lorvonix.biz.shortdistance.model.list.CityInfoRequest
import com.lorvonix.biz.shortdistance.model.list.Coordinate
import com.lorvonix.biz.shortdistance.model.list.SearchPageRequest
import com.lorvonix.biz.shortdistance.model.list.SelectItemRequest
import com.lorvonix.biz.shortdistance.model.list.notification.task.ReceiveTaskResponse
import com.lorvonix.biz.shortdistance.model.list.notification.task.TaskResponse
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.account.AccountServiceImpl
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.network.core.BizCallback
import com.mb.lib.network.core.Call
import com.mb.lib.network.error.ErrorInfo
import com.mb.lib.network.request.EmptyRq
import com.mb.lib.network.service.MBNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/**
 * SDApi as the module obtains it (ModuleHelper network), answered by the backend replacement with
 * the shipped data: the paging cursor the list keeps, the driver's task, and how a business error
 * and a failure reach a callback's error paths.
 */
@RunWith(RobolectricTestRunner::class)
class SDApiTest {

    private val api: SDApi get() = ModuleHelper.getNetwork().getService(SDApi::class.java)

    @Before
    fun setUp() {
        ShortDistanceBackend.reset()
    }

    @After
    fun tearDown() {
        AccountServiceImpl.setUserId(null)
        ShortDistanceBackend.reset()
    }

    /** Enqueues the call as the module does and returns what reached the callback. */
    private fun <T> enqueue(call: Call<T>, intercept: Boolean = false): List<Any?> {
        val events = mutableListOf<Any?>()
        call.enqueue(object : BizCallback<T>() {
            override fun onBizSuccess(data: T) {
                events += data
            }

            override fun interceptError(errorInfo: ErrorInfo?): Boolean {
                events += "intercept biz=${errorInfo?.isBizError} ${errorInfo?.message}"
                return intercept
            }

            override fun onError(call: Call<T>?, error: ErrorInfo?) {
                events += "onError biz=${error?.isBizError}"
            }

            override fun onFailure(call: Call<T>?, throwable: Throwable?) {
                events += "onFailure ${throwable?.message}"
            }
        })
        MBNetwork.awaitIdle()
        shadowOf(Looper.getMainLooper()).idle()
        return events
    }

    private fun listRequest(page: SearchPageRequest?, select: SelectItemRequest) = CargoListRequest().apply {
        location = Coordinate(31.22, 121.54)
        cityInfo = CityInfoRequest(310100, 310115)
        searchPage = page
        selectItem = select
    }

    /** Pages as ShortDistanceViewModel does: the cursor of each answer goes into the next request. */
    private fun allPages(select: SelectItemRequest, between: (Int) -> Unit = {}): List<List<CargoItem>> {
        val pages = mutableListOf<List<CargoItem>>()
        var page: SearchPageRequest? = null
        while (true) {
            val response = enqueue(api.cargoList(listRequest(page, select))).single() as CargoListResponse
            val data = response.data!!
            pages += data.cargos!!
            if (data.lastPageFlag == true) return pages
            page = SearchPageRequest(data.totalCount ?: 0, data.baseTime ?: 0L, data.floorMark ?: "")
            between(pages.size)
        }
    }

    private fun meters(distance: String?): Double =
        if (distance!!.endsWith("km")) distance.removeSuffix("km").toDouble() * 1000 else distance.removeSuffix("m").toDouble()

    @Test
    fun cargoListPagesFollowTheCursorNearestFirstWithoutRepeatsOrShifts() {
        // A cargo published between two pages stays out of the running paging.
        val pages = allPages(SelectItemRequest(0, 0, true)) { sent ->
            if (sent == 1) {
                ShortDistanceBackend.put("cargos", """{"cargoId":29999,"cityId":310100,"districtId":310115,
                    "lat":31.2201,"lon":121.5401,"publishTime":${System.currentTimeMillis() + 1},"loadAddress":"浦东新区 新货"}""")
            }
        }
        assertEquals(listOf(10, 10, 6), pages.map { it.size })
        val all = pages.flatten()
        assertEquals(26, all.map { it.cargoId }.distinct().size)
        val distances = all.map { meters(it.distance) }
        assertEquals(distances.sorted(), distances)
        assertTrue(all.none { it.cargoId == 29999L })

        // A fresh first page (no cursor) has it in front.
        Thread.sleep(10)
        val first = enqueue(api.cargoList(listRequest(null, SelectItemRequest(0, 0, true)))).single() as CargoListResponse
        assertEquals(29999L, first.data!!.cargos!!.first().cargoId)
    }

    @Test
    fun cargoListFiltersDistanceAndReservation() {
        val near = allPages(SelectItemRequest(3, 0, false)).flatten()
        assertTrue(near.isNotEmpty())
        assertTrue(near.all { meters(it.distance) <= 3000 && it.reservationFlag != true })
        val all = allPages(SelectItemRequest(0, 0, true)).flatten()
        assertTrue(all.any { it.reservationFlag == true })
        assertTrue(near.size < all.size)
    }

    @Test
    fun driverTaskIsReceivedOnce() {
        assertNull((enqueue(api.noticeQueryTask(EmptyRq())).single() as TaskResponse).data)

        AccountServiceImpl.setUserId("10001")
        val task = (enqueue(api.noticeQueryTask(EmptyRq())).single() as TaskResponse).data!!
        // About two hours left, counted down by the server.
        assertTrue(task.effectiveDate in 7_000_000L..7_200_000L)
        assertEquals(1, task.needSetTask)
        assertEquals(-1, task.taskLeftSec)

        val receive = mapOf("taskId" to task.taskId)
        assertEquals(true, (enqueue(api.noticeReceiveTask(receive)).single() as ReceiveTaskResponse).data?.res)
        assertEquals(false, (enqueue(api.noticeReceiveTask(receive)).single() as ReceiveTaskResponse).data?.res)
        assertEquals(0, (enqueue(api.noticeQueryTask(EmptyRq())).single() as TaskResponse).data!!.needSetTask)
    }

    @Test
    fun businessErrorAndFailureReachTheErrorPaths() {
        ShortDistanceBackend.put("faults", """{"endpoint":"noticeQueryTask","kind":"biz","message":"暂无权限","code":4001}""")
        assertEquals(listOf("intercept biz=true 暂无权限", "onError biz=true"), enqueue(api.noticeQueryTask(EmptyRq())))
        // An intercepted business error stops there.
        assertEquals(listOf("intercept biz=true 暂无权限"), enqueue(api.noticeQueryTask(EmptyRq()), intercept = true))

        ShortDistanceBackend.reset()
        ShortDistanceBackend.put("faults", """{"endpoint":"noticeQueryTask","kind":"failure","message":"timeout"}""")
        assertEquals(
            listOf("intercept biz=false timeout", "onError biz=false", "onFailure timeout"),
            enqueue(api.noticeQueryTask(EmptyRq()))
        )
        assertEquals(
            listOf("intercept biz=false timeout", "onFailure timeout"),
            enqueue(api.noticeQueryTask(EmptyRq()), intercept = true)
        )

        // execute(): a failure is thrown, a business error comes back as an unsuccessful body.
        val req = PushCargoInfoReq("p1", 121.54, 31.22, 20001L, "shortDistance")
        ShortDistanceBackend.put("faults", """{"endpoint":"cargoInfo","kind":"failure","message":"reset"}""")
        assertThrows(IOException::class.java) { api.cargoInfo(req).execute() }
        ShortDistanceBackend.reset()
        val ok = api.cargoInfo(req).execute().body()
        assertTrue(ok.isSuccess)
        assertNotNull(ok.data?.loadDistance)
        val gone = api.cargoInfo(req.copy(cargoId = 1L)).execute().body()
        assertFalse(gone.isSuccess)
        assertNull(gone.data)
    }
}
