/*
 * Exercises OrderScanActivity's list of device and account checks. device() sets the Robolectric
 * state for connectivity, notifications, location and location permission that the local rows
 * read. authorise() stores the flag that lets a scan start without a prompt. ShortDistanceBackend
 * faults and records shape the server rows and the item list. rowState turns a row into
 * name|tip|state text, so each assertion compares one string. Tests follow scans through each
 * row's outcome, the settings or links a row opens, rescans, leaving mid-scan, server failures and
 * the placeholder for a failed or empty item list.
 */
package com.lorvonix.biz.shortdistance.screens

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.orderscan.OrderScanActivity
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.app
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.controller
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.hostStarts
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.lastHostRoute
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.open
import com.lorvonix.biz.shortdistance.screens.ScreenTestSupport.waitUntil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView
import com.lorvonix.stubs.backend.ShortDistanceBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class OrderScanTest {

    /**
     * Result icon resources, which rowState maps back to pass, fail and warn.
     */
    private val pass = R.drawable.icon_order_scan_result_pass
    private val fail = R.drawable.icon_order_scan_result_fail
    private val warn = R.drawable.icon_order_scan_result_notifaction

    @Before
    fun setUp() {
        // Every test begins on Wi-Fi with notifications, location and location permission on.
        // Tests call device again to change one part of that.
        hostStarts()
        device()
    }

    /** The phone's state the local checks read. */
    private fun device(
        networkType: Int? = ConnectivityManager.TYPE_WIFI,
        subtype: Int = 0,
        notifications: Boolean = true,
        locationOn: Boolean = true,
        permission: Boolean = true
    ) {
        // All networks are cleared first, so each call replaces the earlier setup. A null
        // networkType leaves no network at all.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.clearAllNetworks()
        if (networkType != null) {
            val info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, subtype, true, NetworkInfo.State.CONNECTED
            )
            // One connected NetworkInfo of the given type and subtype, attached to network id 1.
            cm.addNetwork(ShadowNetwork.newInstance(1), info)
        }
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(notifications)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(locationOn)
        // The location switch and both the GPS and network providers all follow locationOn
        // together.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn)
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * The tests later read this key back as "1" after the prompt is accepted. With it stored,
     * opening the page starts the scan without asking.
     */
    private fun authorise() = ModuleHelper.getUserStorage().put("authCode_241", "1")

    private fun openScan() = open("ymm://shortdistance/ordertesting", OrderScanActivity::class.java)

    private fun OrderScanActivity.button() = findViewById<TextView>(R.id.scan_end)
    private fun OrderScanActivity.rows() = findViewById<RecyclerView>(R.id.order_scan_recycler_view)
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * turns that into a test failure.
     */
    private fun OrderScanActivity.row(i: Int) = rows().findViewHolderForAdapterPosition(i)!!.itemView

    /** name | tip (or -) | wait, scan, or the result icon */
    private fun OrderScanActivity.rowState(i: Int): String {
        val row = row(i)
        val tip = row.findViewById<TextView>(R.id.condition_tip)
        val icon = row.findViewById<ImageView>(R.id.condition_check_result_icon)
        // The wait and process views decide first. Only when both are hidden does the icon's
        // resource decide, and "?" means an unexpected drawable.
        val state = when {
            row.findViewById<View>(R.id.condition_check_status_wait).visibility == View.VISIBLE -> "wait"
            row.findViewById<View>(R.id.condition_check_status_process).visibility == View.VISIBLE -> "scan"
            else -> when (shadowOf(icon.drawable).createdFromResId) {
                pass -> "pass"; fail -> "fail"; warn -> "warn"; else -> "?"
            }
        }
        // A hidden tip counts as "-", so a passed row with no tip reads name|-|pass.
        val tipText = if (tip.visibility == View.VISIBLE) tip.text.toString() else "-"
        return "${row.findViewById<TextView>(R.id.condition_name).text}|$tipText|$state"
    }

    /**
     * A scan counts as ended only when the button is visible and reads the rescan label.
     */
    private fun OrderScanActivity.scanEnded() = button().visibility == View.VISIBLE && button().text == "重新检测"

    private fun OrderScanActivity.rescan() {
        // Taps the button and waits until the whole scan has ended again.
        button().performClick()
        waitUntil { scanEnded() }
    }

    @Test
    fun storedAuthorisationScansAtOnce_rowsEndWithMappedTexts_serverRowOpensLink_rescanResets() {
        authorise()
        val activity = openScan()
        // With authorisation stored, the scan starts on open and no dialog appears.
        waitUntil { activity.scanEnded() }
        assertEquals("检测结束", activity.findViewById<TextView>(R.id.scan_txt).text.toString())
        assertEquals("网络信号|-|pass", activity.rowState(0))
        assertEquals("消息通知|-|pass", activity.rowState(1))
        // no satellite in the fix yet: a warning
        assertEquals("定位服务|GPS信号较弱，位置可能不准|warn", activity.rowState(2))
        // server rows: driver 20001 is not verified; Shanghai (310100) is open
        assertEquals("接单资格|账号未完成实名认证，暂不能接短途货源|fail", activity.rowState(3))
        assertEquals("城市开通|-|pass", activity.rowState(4))

        // The failed qualification row, fed by the server, opens the verification route.
        activity.row(3).performClick()
        assertEquals("ymm://verify/driver_auth", lastHostRoute().toString())
        // Tapping the passing city row adds no host route, so only row 3's route is in the list.
        activity.row(4).performClick()
        assertEquals(1, com.lorvonix.lib.scheme.Router.hostRoutes.size)

        // scanning again puts every row back and runs them in order
        activity.button().performClick()
        // Read straight after the restart: row 0 is scanning with its description as tip and row 3
        // is still waiting, which shows the rows run in order and are reset.
        waitUntil { true }
        assertEquals("网络信号|检测网络连接和信号强度|scan", activity.rowState(0))
        assertEquals("接单资格|检测账号是否可接短途货源|wait", activity.rowState(3))
        waitUntil { activity.scanEnded() }
        assertEquals("接单资格|账号未完成实名认证，暂不能接短途货源|fail", activity.rowState(3))
    }

    @Test
    fun withoutAuthorisationStartWaits_declineScansWithoutStoring_acceptStores() {
        val activity = openScan()
        // Without authorisation the five rows load, but the button reads "开始检测" and no check runs.
        waitUntil { activity.rows().childCount == 5 }
        assertEquals("开始检测", activity.button().text.toString())
        assertEquals("等待检测", activity.findViewById<TextView>(R.id.scan_txt).text.toString())
        // After two seconds row 0 is still waiting, which shows no scan began on its own.
        val end = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals("网络信号|检测网络连接和信号强度|wait", activity.rowState(0))

        activity.button().performClick()
        // Declining the prompt still runs the scan to its end, but nothing is stored under
        // authCode_241.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.scanEnded() }
        assertEquals("城市开通|-|pass", activity.rowState(4))
        assertNull(ModuleHelper.getUserStorage().get("authCode_241", String::class.java))

        // still not authorised: the next tap asks again
        ShadowAlertDialog.reset()
        activity.button().performClick()
        // Accepting stores "1" before the scan ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals("1", ModuleHelper.getUserStorage().get("authCode_241", String::class.java))
        waitUntil { activity.scanEnded() }
        // Once the flag is stored, a tap rescans with no dialog at all.
        ShadowAlertDialog.reset()
        activity.button().performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        waitUntil { activity.scanEnded() }
    }

    @Test
    fun networkChecks_noneEndsTheScan_mobileIsWarnedOrFailed_rowOpensSettings() {
        authorise()
        // No network: row 0 fails and the scan stops there, leaving row 1 waiting.
        device(networkType = null)
        val activity = openScan()
        waitUntil { activity.scanEnded() }
        assertEquals("网络信号|网络未连接，请检查网络设置|fail", activity.rowState(0))
        assertEquals("消息通知|检测系统通知权限|wait", activity.rowState(1))
        // The failed network row opens the wireless settings screen.
        activity.row(0).performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // 4G with no signal report yet: low signal, a warning, and the scan goes on
        device(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        // On LTE with no signal strength reported, row 0 gives the weak-signal warning. A warning
        // lets the scan go on to row 1.
        activity.rescan()
        assertEquals("网络信号|网络信号较弱，接单可能延迟|warn", activity.rowState(0))
        assertEquals("消息通知|-|pass", activity.rowState(1))

        // a network that went away between listing and lookup has no info: it is passed over
        device()
        // Adds network id 2 with null info next to the Wi-Fi network. The check passes it over and
        // still passes.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).addNetwork(ShadowNetwork.newInstance(2), null)
        activity.rescan()
        assertEquals("网络信号|-|pass", activity.rowState(0))

        // UMTS counts as 2G/3G. That result is a failure that stops the scan, unlike the LTE
        // warning.
        device(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS)
        activity.rescan()
        assertEquals("网络信号|当前为2G/3G网络，接单可能延迟|fail", activity.rowState(0))
        assertEquals("消息通知|检测系统通知权限|wait", activity.rowState(1))
    }

    @Test
    fun leavingDuringTheNetworkCheckRunsNoFurtherCheck() {
        authorise()
        // controller returns the lifecycle handle, so the test can pause, stop and destroy the
        // page in the middle of a scan.
        val page = controller("ymm://shortdistance/ordertesting", OrderScanActivity::class.java)
        val activity = page.get()
        // Waits until the five rows are bound and row 0 is in the middle of its check.
        waitUntil { activity.rows().childCount == 5 && activity.rowState(0).endsWith("scan") }
        var updates = 0
        // Only onChanged is overridden, so only whole-set changes from notifyDataSetChanged are
        // counted, not item-range notifications.
        activity.rows().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updates++
            }
        })
        // Leaves the page while the network check runs. After three more seconds, not one
        // whole-list update may have arrived.
        page.pause().stop().destroy()
        val end = System.currentTimeMillis() + 3000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(0, updates)
    }

    @Test
    fun notificationAndLocationChecks_mapTheirCodes_andOpenTheMatchingSettings() {
        authorise()
        // With notifications off the row warns; with location off the row fails.
        device(notifications = false, locationOn = false)
        val activity = openScan()
        waitUntil { activity.scanEnded() }
        assertEquals("消息通知|通知权限未开启，可能错过新货提醒|warn", activity.rowState(1))
        assertEquals("定位服务|系统定位服务未开启|fail", activity.rowState(2))
        activity.row(1).performClick()
        // The notification row opens the app notification settings, with this package in
        // EXTRA_APP_PACKAGE.
        val notificationSettings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.action)
        assertEquals(app.packageName, notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        activity.row(2).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // switch on but no permission: the app's own settings; the server gets no city code
        device(permission = false)
        activity.rescan()
        // With the switch on but permission denied, the location row fails and the city row fails
        // with it.
        assertEquals("定位服务|未授予App定位权限|fail", activity.rowState(2))
        assertEquals("城市开通|当前城市暂未开通短途货源|fail", activity.rowState(4))
        // The location row then leads to this app's details page, addressed by a package: URI.
        activity.row(2).performClick()
        val appSettings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals("package:${app.packageName}", appSettings.dataString)
    }

    @Test
    fun serverResultsFailing_markRemainingRowsAsFailedChecks() {
        authorise()
        // A biz fault on getCheckInfo leaves the local rows as they were. Both server rows get the
        // retry tip and a warning icon, not a failure.
        ShortDistanceBackend.put("faults", """{"endpoint":"getCheckInfo","kind":"biz","message":"服务繁忙"}""")
        val activity = openScan()
        waitUntil { activity.scanEnded() }
        assertEquals("网络信号|-|pass", activity.rowState(0))
        assertEquals("接单资格|检测失败，请稍后重新检测|warn", activity.rowState(3))
        assertEquals("城市开通|检测失败，请稍后重新检测|warn", activity.rowState(4))
    }

    @Test
    fun failedOrEmptyItemList_showsPlaceholderWithMessage_refreshLoadsAgain() {
        authorise()
        // A biz fault on getCheckItemList hides the scroll view. The placeholder shows the error
        // title, the fault message as its content and a visible action.
        ShortDistanceBackend.put("faults", """{"endpoint":"getCheckItemList","kind":"biz","message":"检测项加载失败"}""")
        val activity = openScan()
        // The placeholder is found as the only MBPlaceholderView among the siblings of
        // modify_layout; single() fails if there is none or more than one.
        val body = activity.findViewById<android.view.ViewGroup>(R.id.modify_layout).parent as android.view.ViewGroup
        val placeholder = (0 until body.childCount).map { body.getChildAt(it) }.filterIsInstance<MBPlaceholderView>().single()
        waitUntil { placeholder.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.order_scan_nested_scroll_view).visibility)
        assertEquals("出错了", placeholder.tvTitle.text.toString())
        assertEquals("检测项加载失败", placeholder.tvContent.text.toString())
        assertEquals(R.drawable.lib_placeholder_common_error_driver, shadowOf(placeholder.imageView.drawable).createdFromResId)
        assertEquals(View.VISIBLE, placeholder.tvAction.visibility)

        // an empty list: the default text
        ShortDistanceBackend.remove("faults", "endpoint", "getCheckItemList")
        // The records are kept before check item types 0 to 4 are removed, so they can be restored
        // for the last step.
        val items = ShortDistanceBackend.records("checkItems")
        (0..4).forEach { ShortDistanceBackend.remove("checkItems", "type", it) }
        // Refresh hides the placeholder at once while loading. The empty list then brings it back
        // with the default content text.
        placeholder.tvAction.performClick()
        assertEquals(View.GONE, placeholder.visibility)
        waitUntil { placeholder.visibility == View.VISIBLE }
        assertEquals("系统繁忙，请稍后重试", placeholder.tvContent.text.toString())

        // Restoring the items lets refresh load the list and run the scan. Authorisation is still
        // stored, so the scan starts without a prompt.
        items.forEach { ShortDistanceBackend.put("checkItems", it) }
        placeholder.tvAction.performClick()
        waitUntil { activity.scanEnded() }
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.order_scan_nested_scroll_view).visibility)
        assertEquals("城市开通|-|pass", activity.rowState(4))
    }
}
