/*
 * Runs one Robolectric test per job of the home tab. Each test uses HomeHost to seed the stub
 * backend, open the tab and start listening, then acts as the host, the RN page, the push channels
 * or the user would. Assertions read the laid-out views and the RN events, host routes, tracker
 * events and bridge calls that HomeHost clears before each test. Waits go through later, so
 * delayed main-looper work runs on virtual time instead of the wall clock.
 */
package com.lorvonix.biz.shortdistance.home

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceLoadingLayout
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceNewCargoTipView
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceOverView
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.biz.list.ShortDistanceListActivity
import com.lorvonix.lib.common_service.push.LCPushService
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.location.upload.service.LocationUploadService
import com.lorvonix.lib.location.upload.service.LocationUploadServiceImpl
import com.lorvonix.lib.push.PushModularCenter
import com.lorvonix.lib.rnservice.IRNServiceImpl
import com.lorvonix.lib.scheme.Router
import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.bridge.service.INativeInvokeBridgeServiceImpl
import io.manbang.davinci.service.DavinciServiceImpl
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** One test per home-tab job, each driven the way the host and the RN page drive the module. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeHost() {

    /**
     * Takes the latest event with that name; last throws NoSuchElementException if none was sent.
     */
    private fun rnEvent(name: String) = IRNServiceImpl.events.last { it.name == name }.params

    @Test
    fun tabEmbedsTheRefreshLayoutAndShowsTheSkeletonUntilTheFirstList() {
        cargo(1)
        openTab()
        val layout = refresh
        assertTrue(layout.getChildAt(0) is ShortDistanceOverView)
        assertTrue(layout.getChildAt(3) is ShortDistanceLoadingLayout)
        assertTrue(all<TextView>(list).any { it.text.startsWith("sdcargo/newshortcargo") })
        assertTrue(all<TextView>(list).any { it.text.endsWith("soother") })

        listen(true)
        // Once the first list arrives, the loading layout at index 3 is gone, leaving three
        // children.
        assertEquals(3, layout.childCount)
        assertTrue(all<ShortDistanceLoadingLayout>(layout).isEmpty())
        assertEquals(listOf("装货地1"), shown())
        // A first load reports isRefresh false, as opposed to a pull-to-refresh.
        assertEquals("""{"hasCargoData":true,"isRefresh":false}""", rnEvent("ShortCargoReloadNotificationName"))
    }

    @Test
    fun listeningFetchesByLocationCityAndFilterAndOffStopsUpload() {
        // With the filter of 3 km and reservations off, cargo 2 is too far at 5 km, cargo 3 is a
        // reservation and cargo 4 is in city 110100 instead of the default 310100. Only cargo 1,
        // at 1.2 km, passes.
        cargo(1, km = 1.2)
        cargo(2, km = 5.0)
        cargo(3, km = 0.5, reservation = true)
        cargo(4, km = 0.2, city = 110100)
        openTab()
        // The filter is set before listening starts, so the first list request already carries it.
        viewService.call("setConfigSettingData", refresh, """{"distance":3,"reservationReceiveFlag":false}""")
        listen(true)
        assertEquals(listOf("装货地1"), shown())
        assertEquals("1.2km", all<DavinciServiceImpl.TemplateView>(list).single().shownFields["distance"])

        // Uploads are recorded by the stub service; flag 100 marks the ones sent while listening.
        val uploads = (ApiManager.getImpl(LocationUploadService::class.java) as LocationUploadServiceImpl).uploads
        assertTrue(uploads.any { it.flag == 100 })
        listen(false)
        val count = uploads.size
        // No new uploads during two minutes after listening is switched off.
        later(120_000)
        assertEquals(count, uploads.size)
    }

    @Test
    fun theListEndLoadsNextPagesUntilAllAreShown() {
        // With a page size of 3, the 8 cargos arrive as pages of 3, 3 and 2.
        ShortDistanceBackend.setNumber("pageSize", 3)
        (1L..8L).forEach { cargo(it, km = it.toDouble()) }
        openTab()
        listen(true)
        val adapter = list.adapter!!
        // One extra row on each side of the first page's three cargos.
        assertEquals(1 + 3 + 1, adapter.itemCount)
        // Each scroll to the last row asks for the next page; four rounds cover the two remaining
        // pages with rounds to spare.
        repeat(4) {
            list.scrollToPosition(adapter.itemCount - 1)
            settle()
        }
        assertEquals(1 + 8 + 1, adapter.itemCount)
        // After 300 ms, scrolling to the end once more shows the end-of-list text.
        later(300)
        list.scrollToPosition(adapter.itemCount - 1)
        settle()
        assertTrue(all<TextView>(list).any { it.text == "已展示全部货源" })
    }

    @Test
    fun pullToRefreshTakesAFreshLocationAndReloads() {
        cargo(1)
        openTab()
        listen(true)
        LocationServiceImpl.setLocation(LocationInfo(true, 31.30, 121.5448, "上海市", "上海市", "浦东新区", "金桥", ""))
        // (31.30 − 31.2235) × 111.2 ≈ 8.51 km, which cargo() turns back into latitude 31.30,
        // putting cargo 2 at the driver's new position.
        cargo(2, km = (31.30 - HERE.latitude) * 111.2)
        val tip = refresh.findViewById<TextView>(R.id.over_view_tip)

        // The tip text changes between the drag at 100 and the drag at 300, from pull to release.
        touch(MotionEvent.ACTION_DOWN, 50f)
        touch(MotionEvent.ACTION_MOVE, 80f)
        touch(MotionEvent.ACTION_MOVE, 100f)
        assertEquals("下拉更新定位", tip.text)
        touch(MotionEvent.ACTION_MOVE, 300f)
        assertEquals("松开更新定位", tip.text)
        touch(MotionEvent.ACTION_UP, 300f)
        // Right after release the tip shows a refresh tip: either TIP from the options or one of
        // two other texts.
        assertTrue(tip.text.toString() in setOf(TIP, "车厢整洁空间足， 主动沟通有礼貌", "接单致电五金句， 特殊情况要同步"))

        later(1000)
        // One second later the tip shows the new location's district followed by its street.
        assertEquals("浦东新区金桥", tip.text)
        assertEquals("装货地2", shown().first())
        later(1500)
        // After 1.5 s more, the header has scrolled back to 0.
        assertEquals(0, refresh.scrollY)
    }

    @Test
    fun cargoPushRefreshesWithAnimationAndTheTipScrollsToTheTop() {
        (1L..8L).forEach { cargo(it, km = it.toDouble()) }
        openTab()
        listen(true)
        // Scrolls away from the top before the push, so the new-cargo tip is shown.
        list.scrollToPosition(8)
        settle()
        // Cargo 9 at 0.1 km is the nearest, so after the refresh it should come first.
        cargo(9, km = 0.1)
        viewService.call("onCargoPush")
        later(1000)
        val tipView = all<ShortDistanceNewCargoTipView>(refresh).single()
        assertEquals(View.VISIBLE, tipView.visibility)

        // Tapping the tip scrolls the list back to position 0, and within 3 s the tip is gone.
        tipView.performClick()
        later(3000)
        assertEquals(View.GONE, tipView.visibility)
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals("装货地9", shown().first())
    }

    @Test
    fun cargoOffRemovesTheRowAndAnEmptyListRefreshes() {
        cargo(1)
        cargo(2, km = 2.0)
        openTab()
        listen(true)
        // The long-connection push gives cargoId as a string; cargo 1's row is removed from the
        // list without a new request.
        LCPushService.deliver("cargo-notify-shortDistance-cargo-off-pop", """{"cargoId":"1"}""")
        later(1000)
        assertEquals(listOf("装货地2"), shown())

        // With cargos 1 and 2 gone from the backend and cargo 3 added, the expiry event for cargo
        // 2 empties the list, and the refresh that follows returns only cargo 3.
        ShortDistanceBackend.remove("cargos", "cargoId", 1)
        ShortDistanceBackend.remove("cargos", "cargoId", 2)
        cargo(3)
        EventBus.getDefault().post(JSONObject("""{"eventName":"CargoDetail_CargoExpired","data":{"cargoId":"2"}}"""))
        later(1000)
        assertEquals(listOf("装货地3"), shown())
    }

    @Test
    fun tappingACargoOpensItsDetailWithSpmAndRecordsTheTap() {
        cargo(7)
        openTab()
        listen(true)
        // Clicks the row that holds the only cargo template view.
        list.findContainingItemView(all<DavinciServiceImpl.TemplateView>(list).single())!!.performClick()
        val uri = Router.hostRoutes.last()
        assertEquals("rn.sdcargo/cargo_detail", uri.authority + uri.path)
        assertEquals("7", uri.getQueryParameter("cargoId"))
        // The spm has the form page.element.element.
        assertEquals("New_MonitorList.NewMonitorL_CargoCard_btn.NewMonitorL_CargoCard_btn", uri.getQueryParameter("amh-refer-spm"))
        assertTrue(MBTracker.events.any { it.type == "tap" && it.element == "NewMonitorL_CargoCard_btn" && it.params["cargo_id"] == "7" })
    }

    @Test
    fun taskCardReceivesOpensH5AndClosingItShowsTheNextCardByRank() {
        task()
        cargo(1)
        openTab()
        listen(true)
        // Position 1 is the slot right after the first row, which is where the task card sits.
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The subtitle's placeholders are filled from num 3 and amount 1500, shown as 15.
        assertEquals("今日完成3单，奖励15元", card.findViewById<TextView>(R.id.task_subTitle).text.toString())
        later(1000)
        card.performClick()
        settle()
        // The task is marked needReceive, so the tap first receives it, shows the success toast
        // and then opens the H5 page with the spm appended.
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        assertTrue(Router.hostRoutes.any { it.toString().startsWith("https://h5.example.com/task?taskId=501&amh-refer-spm=") })

        // A guidance push with roundId r1 arrives while the task card is showing.
        PushModularCenter.deliver("""{"pushId":"p1","bizType":"300066","viewUrl":"ymm://shortdistance/orderreceivingguidance?roundId=r1"}""")
        // Tapping the task's timer view closes the card, and slot 1 then shows the guidance card,
        // titled from OPTIONS.
        card.findViewById<View>(R.id.task_timer).performClick()
        settle()
        val next = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("附近货源较少", next.findViewById<TextView>(R.id.push_title).text.toString())
    }

    @Test
    fun networkChangesReachRn() {
        openTab()
        val manager = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With every network removed and onLost called, RN is told netStatus 2; a connected Wi-Fi
        // network followed by onAvailable gives netStatus 1.
        manager.clearAllNetworks()
        manager.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertEquals("""{"netStatus":2}""", rnEvent("AppNetStatusNotificationName"))

        val wifi = ShadowNetwork.newInstance(7)
        manager.addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        manager.networkCallbacks.forEach { it.onAvailable(wifi) }
        assertEquals("""{"netStatus":1}""", rnEvent("AppNetStatusNotificationName"))
    }

    @Test
    fun tabVisibilityTracksThePageRefreshesTheTaskAndTogglesTheNavThumbnail() {
        openTab()
        // Opening and closing once first means the tab under test is a second one in a new
        // activity.
        closeTab()
        cargo(1)
        openTab()
        listen(true)
        // The task is added only after listening has started, so the card's button text below
        // comes from the refresh that happens when the tab is shown again.
        task()
        // Cleared so that only the calls made by the hide and show below are checked.
        INativeInvokeBridgeServiceImpl.calls.clear()
        // Hiding records pvDuration and hides the nav thumbnail; showing records pv with the
        // listening status and shows the thumbnail again.
        tab.onTabVisible(false)
        tab.onTabVisible(true)
        settle()
        val pages = MBTracker.events.filter { it.page == "New_MonitorList" && it.type.startsWith("pv") }
        assertEquals(listOf("pvDuration", "pv"), pages.takeLast(2).map { it.type })
        assertEquals("听单中", pages.last().params["monitor_status"])
        val navi = INativeInvokeBridgeServiceImpl.calls.filter { it["module"] == "shortdistance" && it["business"] == "navi" }
        assertEquals(listOf("hideNaviThumbnailView", "showNaviThumbnailView"), navi.map { it["method"] }.distinct())
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("去接单", card.findViewById<TextView>(R.id.task_button).text.toString())
    }

    @Test
    fun listPageShowsTheTabAndBackClearsIt() {
        cargo(1)
        // The route resolves to the list activity.
        val intent = Router.route(app, Uri.parse("ymm://shortdistance/shortpushedcargoes"))!!
        assertEquals(ShortDistanceListActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(ShortDistanceListActivity::class.java, intent).setup()
        settle()
        tab = page.get().fragment!!
        listen(true)
        assertEquals(listOf("装货地1"), shown())
        // The header view is registered while the page is alive and is null again after back is
        // pressed.
        assertTrue(ShortRefreshLayoutManager.getHeaderView() != null)

        // recreated with saved state (a rotation): the restored tab is kept, no second one added
        page.recreate()
        settle()
        // After recreation there is exactly one tab fragment, and it is the one the page holds.
        val tabs = page.get().supportFragmentManager.fragments.filterIsInstance<ShortDistanceRnFragment>()
        assertEquals(listOf(page.get().fragment), tabs)

        page.get().onBackPressed()
        assertTrue(page.get().isFinishing)
        assertNull(ShortRefreshLayoutManager.getHeaderView())
        // This page is built outside HomeHost's controller, so the test tears it down itself.
        page.pause().stop().destroy()
    }
}
