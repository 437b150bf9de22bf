/*
 * Robolectric tests for the home tab's list screen, built with HomeHost's helpers for seeded cargo
 * rows, opening the tab and switching listening. They drive pull-to-refresh, location failures,
 * paging faults, pushed cargo, recycled task cards, advert sizing and the listen status sent to
 * the cargo-match plugin. Results are read from the refresh layout, the RecyclerView adapter, the
 * routes Router recorded and the latest toast. Backend faults are switched on and off through
 * ShortDistanceBackend between calls, so the order of put, fetch and remove decides which request
 * fails.
 */
package com.lorvonix.biz.shortdistance.home

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.share.ShareService
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceNotificationTask
import com.lorvonix.biz.shortdistance.biz.home.service.CargoMatchPluginService
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceLoadingLayout
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceNewCargoTipView
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.model.list.notification.task.Task
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.scheme.Router
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.wlqq.phantom.communication.CommunicationServiceManager
import com.wlqq.phantom.communication.PhantomService
import com.wlqq.phantom.communication.RemoteMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules and error branches the home-tab jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : HomeHost() {

    /**
     * Looks up the over_view_tip TextView inside the refresh layout on every access, so it
     * reflects the header's current text.
     */
    private val tip get() = refresh.findViewById<TextView>(R.id.over_view_tip).text.toString()

    @Test
    fun aPullRefreshesOnlyPastTheTriggerAndOnlyFromTheTopOfTheList() {
        (1L..8L).forEach { cargo(it, km = it.toDouble()) }
        openTab()
        listen(true)
        // A 100 px pull is short of the trigger: after 1.5 s the header still shows the pull
        // prompt and the layout is back at scrollY 0.
        pull(100f)
        later(1500)
        assertEquals("下拉更新定位", tip)
        assertEquals(0, refresh.scrollY)

        // With the list scrolled to its end, a raw DOWN and then MOVEs totalling 250 px must not
        // move the refresh layout, because a pull starts only from the top of the list.
        list.scrollToPosition(8)
        settle()
        touch(android.view.MotionEvent.ACTION_DOWN, 50f)
        touch(android.view.MotionEvent.ACTION_MOVE, 80f)
        touch(android.view.MotionEvent.ACTION_MOVE, 300f)
        assertEquals(0, refresh.scrollY)
    }

    @Test
    fun aRefreshWithoutAUsableLocationClosesTheHeaderWithTheDialogOrTheToast() {
        cargo(1)
        openTab()
        listen(true)
        // With locationService(false) the pull ends in a route to the short common dialog, and the
        // header still closes back to scrollY 0.
        locationService(false)
        pull(300f)
        later(1500)
        val dialog = Router.hostRoutes.last()
        assertEquals("rn.sdcargo/shortcommondialog", dialog.authority + dialog.path)
        assertEquals("请开启定位服务", dialog.getQueryParameter("content"))
        assertEquals(0, refresh.scrollY)

        locationService(true)
        // The service is on but fine location is denied, so the same dialog route is recorded with
        // a different content text.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        pull(300f)
        later(1500)
        assertEquals("请允许定位权限", Router.hostRoutes.last().getQueryParameter("content"))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With permission granted, a LocationInfo from the no-arg constructor is the third failure
        // case. It ends in a toast instead of a route, and single() needs the toast view to hold
        // exactly one TextView.
        LocationServiceImpl.setLocation(LocationInfo())
        pull(300f)
        later(1500)
        val toast = all<TextView>(ShadowToast.getLatestToast().view!!).single()
        assertEquals("您手机定位或网络有点问题，请换个地方再试", toast.text.toString())
        assertEquals(0, refresh.scrollY)
    }

    @Test
    fun nothingIsFetchedBeforeListeningAndAFilterSetMeanwhileAppliesOnListening() {
        cargo(1, km = 1.0)
        cargo(2, km = 5.0)
        openTab()
        listen(false)
        // A 3 km filter set while not listening must not start a fetch, so the loading layout
        // still sits at child index 3. Once listening starts, only the 1 km row passes and cargo 2
        // at 5 km is filtered out.
        viewService.call("setConfigSettingData", refresh, """{"distance":3}""")
        settle()
        assertTrue(refresh.getChildAt(3) is ShortDistanceLoadingLayout)
        listen(true)
        assertEquals(listOf("装货地1"), shown())
    }

    @Test
    fun theSootherLeavesFromTheListEndAndTheCargoRowsStay() {
        cargo(1)
        cargo(2, km = 2.0)
        openTab()
        listen(true)
        // With false as the first argument, a row whose text ends in soother appears in the list.
        // With true it goes away, while both cargo rows stay.
        ShortRefreshLayoutManager.sendReloadEventToRn(false, false)
        later(1000)
        assertTrue(all<TextView>(list).any { it.text.endsWith("soother") })
        ShortRefreshLayoutManager.sendReloadEventToRn(true, false)
        later(1000)
        assertEquals(listOf("装货地1", "装货地2"), shown())
        assertTrue(all<TextView>(list).none { it.text.endsWith("soother") })
    }

    @Test
    fun theNewCargoTipStaysHiddenWhileTheNewRowsAreInView() {
        cargo(1)
        cargo(2, km = 2.0)
        openTab()
        listen(true)
        // Cargo 9 at 0.1 km is the nearest, so after onCargoPush it sorts first and is already in
        // view. The new-cargo tip therefore stays GONE.
        cargo(9, km = 0.1)
        viewService.call("onCargoPush")
        later(1000)
        assertEquals(View.GONE, all<ShortDistanceNewCargoTipView>(refresh).single().visibility)
        assertEquals("装货地9", shown().first())
    }

    @Test
    fun aFailedFirstFetchStillDropsTheSkeletonAndAFailedPageRetriesOnTap() {
        // A page size of 3 over eight rows forces paging, and the cargoList fault makes the first
        // fetch fail.
        ShortDistanceBackend.setNumber("pageSize", 3)
        (1L..8L).forEach { cargo(it, km = it.toDouble()) }
        ShortDistanceBackend.put("faults", """{"endpoint":"cargoList","kind":"failure"}""")
        openTab()
        listen(true)
        // After the failed fetch the layout holds three children, so nothing remains at index 3,
        // where the loading layout sat in the filter test.
        assertEquals(3, refresh.childCount)
        ShortDistanceBackend.remove("faults", "endpoint", "cargoList")
        // Toggling listening off and on refetches now that the fault is removed.
        listen(false)
        listen(true)
        val adapter = list.adapter!!
        // 1 + 3 + 1 is one item before the three rows of the first page and one item after them.
        assertEquals(1 + 3 + 1, adapter.itemCount)

        // The fault is put back before scrolling to the end, so the next-page request fails and
        // the last item shows the retry text. It is removed before the tap, so the retry adds
        // three more rows: 1 + 6 + 1.
        ShortDistanceBackend.put("faults", """{"endpoint":"cargoList","kind":"failure"}""")
        list.scrollToPosition(adapter.itemCount - 1)
        settle()
        val footer = all<TextView>(list).single { it.text == "加载失败，点击重试" }
        ShortDistanceBackend.remove("faults", "endpoint", "cargoList")
        (footer.parent as View).performClick()
        settle()
        assertEquals(1 + 6 + 1, adapter.itemCount)
    }

    @Test
    fun aRecycledShareTaskCardSharesNoThumbnailOfTheTaskBefore() {
        // A real 4x4 PNG in the cache dir gives the first share task a thumbnail that can load
        // from a file URI.
        val image = File(app.cacheDir, "mini.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // expireAt lies one hour after the current time.
        val share = """{"taskId":601,"expireAt":${System.currentTimeMillis() + 3_600_000},"taskCenterSubtitle":"分享",
            "buttonText":"去分享","buttonType":3,"miniImage":"${Uri.fromFile(image)}","miniShareText":"附近货源","shareUrl":"/pages/a"}"""
        ShortDistanceBackend.put("tasks", share)
        CommunicationServiceManager.register(ShareService())
        openTab()
        listen(true)
        // The cast fails unless the item at adapter position 1 is a ShortDistanceNotificationTask
        // holder.
        val holder = list.findViewHolderForAdapterPosition(1) as ShortDistanceNotificationTask
        // Reads the thumb of the single share info of every share ShareService recorded, in order,
        // so last() is the latest tap.
        val thumbs = { ShareService.shared.map { it.shareInfos.single().miniProgramOption!!.thumb } }
        // Twenty real 50 ms sleeps, each followed by settle(), give about one second of wall time
        // for the thumbnail load before the tap.
        repeat(20) { Thread.sleep(50); settle() }
        later(1000)
        holder.itemView.performClick()
        settle()
        assertTrue(thumbs().last() != null)

        // the holder is bound to another share task whose thumbnail does not load
        holder.bindData(Gson().fromJson(share.replace("601", "602").replace("mini.png", "gone.png"), Task::class.java))
        repeat(20) { Thread.sleep(50); settle() }
        later(1000)
        holder.itemView.performClick()
        // The rebound card points at a missing file, so its share must carry a null thumb and not
        // the bitmap loaded for task 601.
        assertNull(thumbs().last())
    }

    @Test
    fun theAdvertCardSpansTheScreenWidthKeepingItsAspect() {
        ShortDistanceBackend.put("adverts", """{"cityId":310100,"advertId":9001,"positionCode":168,"playSec":15,
            "width":1020,"height":200,"imageUrl":"https://img.example.com/a.png","jumpUrl":"https://h5.example.com/a"}""")
        cargo(1)
        later(3000)
        openTab()
        listen(true)
        Thread.sleep(1500)
        settle()
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Card width is the screen width minus 20 dp rounded to px. At 1080 px wide and density 3
        // that is 1080 − 60 = 1020, and the height keeps the 1020:200 aspect: 1020 / 1020 × 200 =
        // 200.
        val width = app.resources.displayMetrics.widthPixels - (20 * app.resources.displayMetrics.density + 0.5f).toInt()
        assertEquals(width, card.layoutParams.width)
        assertEquals((width / 1020f * 200).toInt(), card.layoutParams.height)
        assertTrue(card.findViewById<View>(R.id.advert_image) != null)
    }

    /**
     * Registers under CargoMatchPluginService.SERVICE_NAME, version 1, so remote
     * updateListenStatus calls land here and are kept in call order.
     */
    @PhantomService(name = CargoMatchPluginService.SERVICE_NAME, version = 1)
    class CargoMatchPlugin {
        val statuses = ArrayList<Boolean>()

        @RemoteMethod(name = "updateListenStatus")
        fun updateListenStatus(status: Boolean) {
            statuses.add(status)
        }
    }

    @Test
    fun theListenStatusReachesTheCargoMatchPlugin() {
        val plugin = CargoMatchPlugin()
        CommunicationServiceManager.register(plugin)
        openTab()
        listen(true)
        listen(false)
        // Each listen change reaches the plugin exactly once, in order.
        assertEquals(listOf(true, false), plugin.statuses)
    }
}
