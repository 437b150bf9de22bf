/*
 * Drives the short-distance module end to end under Robolectric, doing what the plug-in host would
 * do. It sets up a signed-in device with location allowed, registers the module's view service and
 * attaches its home fragment to a bare FragmentActivity. It then turns listening on through the
 * bridge and opens each routed screen from the host. Each step that can start network work or post
 * to the main looper is followed by settle(), so the printed rows and the PNGs under target/ show
 * each screen after the backend has answered.
 */
package com.lorvonix.biz.shortdistance.example

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.service.ShortDistanceViewService
import com.lorvonix.lib.account.AccountServiceImpl
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationServiceImpl
import com.lorvonix.lib.xavier.XRouter
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.lorvonix.stubs.backend.ShortDistanceBackend
import com.mb.lib.network.service.MBNetwork
import com.wlqq.phantom.communication.CommunicationServiceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: does the plug-in host's part and no more. Registers the module, shows its home tab in a
 * host activity, turns listening on through the bridge as the RN page does, prints the rows and
 * writes a PNG of each screen under target/.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ShortDistanceStart {

    /**
     * The plug-in is looked up under this exact key; if nothing is registered under it, getService
     * gives null and the !! below throws.
     */
    private val serviceName = "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService"

    @Test
    fun start() {
        // The device: a driver signed in, location on and allowed, standing in Shanghai.
        val app = RuntimeEnvironment.getApplication()
        // Context, user, permission, GPS provider and location are all set before the service is
        // registered, so the module finds a ready device from its first call.
        ContextUtil.init(app)
        AccountServiceImpl.setUserId("10001")
        // The shadows grant fine location and switch the GPS provider on, so code that checks
        // either one sees location as available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        LocationServiceImpl.setLocation(LocationInfo(true, 31.2215, 121.5446, "上海市", "上海市", "浦东新区",
            "陆家嘴", "上海市浦东新区陆家嘴环路"))

        // The host loads the plug-in and registers it.
        CommunicationServiceManager.register(ShortDistanceViewService())
        val service = CommunicationServiceManager.getService(serviceName)!!
        // Called once, before any page exists, as the host does when it loads the plug-in.
        service.call("registerPushAndLongChain")

        // The main tab: the host activity shows the module's fragment.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A generated id is needed because the fragment transaction below adds the fragment by
        // container id.
        val container = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(container)
        val fragment = service.call("getListFragment", host) as Fragment
        // commitNow attaches the fragment at once, so the cast and onTabVisible below act on a
        // fragment already in the view tree; a plain commit would stay pending until the looper
        // ran.
        host.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        (fragment as ShortDistanceRnFragment).onTabVisible(true)
        settle()

        listenOn(host)

        // The list is the RecyclerView under the decor view whose adapter has the most items. A
        // view with no adapter counts as 0, and with no RecyclerView at all list is null and no
        // rows are printed.
        val list = findAll(host.window.decorView, RecyclerView::class.java)
            .maxByOrNull { it.adapter?.itemCount ?: 0 }
        println("Home tab rows:")
        list?.let { rv ->
            for (i in 0 until rv.childCount) {
                // Only attached children are walked, not every adapter item. Within each row,
                // hidden and blank TextViews are dropped, and a row left with no text is skipped.
                val texts = findAll(rv.getChildAt(i), TextView::class.java).filter { it.isShown }.map { it.text.toString() }
                    .filter { it.isNotBlank() }
                if (texts.isNotEmpty()) println("  row $i: " + texts.joinToString(" | "))
            }
        }
        capture(host, "start-home.png")

        // The screens reached by route.
        val listPage = open(host, "ymm://shortdistance/shortpushedcargoes")
        // The pushed-cargoes page gets listening turned on too, as its own RN page would, before
        // it is captured.
        listenOn(listPage)
        capture(listPage, "start-shortpushedcargoes.png")
        capture(open(host, "ymm://shortdistance/orderreceivingguidance?roundId=R20261216001"),
            "start-orderreceivingguidance.png")
        capture(open(host, "ymm://shortdistance/ordertesting"), "start-ordertesting.png")
    }

    /** The RN page turns listening on through the bridge. */
    private fun listenOn(page: Activity) {
        // Module, business and method match ListenOrderBridge's module name and its
        // postShortCargoListenStatus. The result callback is ignored; settle() then lets whatever
        // the call started finish.
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(page, mapOf(
            "module" to "shortdistance", "business" to "listenOrder", "method" to "postShortCargoListenStatus",
            "params" to mapOf("status" to true))) { _, _ -> }
        settle()
    }

    /**
     * Robolectric only records startActivity, so the started intent is read from the shadow of
     * from and its activity is built by hand. If the route started nothing, open() fails with an
     * error that names the uri.
     */
    private fun open(from: Activity, uri: String): Activity {
        XRouter.resolve(from, Uri.parse(uri)).start(from)
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started for $uri")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // As on a device, the first layout comes before the backend's answer.
        val activity = synchronized(ShortDistanceBackend::class.java) {
            // The main looper is idled for 50 ms of fake time while the lock is still held, so
            // only tasks due in that window run before the lock is released.
            Robolectric.buildActivity(cls, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        }
        // Settles after the lock is released, so the work held back during the first layout now
        // completes.
        settle()
        return activity
    }

    /**
     * Repeating the round lets a reply that posts work, which then starts another request, be
     * drained as well. Each round waits for MBNetwork to go idle, then runs all due main-looper
     * tasks; a chain needing more than six rounds is left part-way.
     */
    private fun settle() {
        repeat(6) {
            MBNetwork.awaitIdle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first, each view before its children, so results come in tree order. A view that is
     * not a ViewGroup contributes at most itself.
     */
    private fun <T : View> findAll(view: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (type.isInstance(view)) out.add(type.cast(view)!!)
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(findAll(view.getChildAt(i), type))
        return out
    }

    /**
     * The decor view must already be laid out: a width or height of 0 makes createBitmap throw.
     * PNG is lossless, so the quality of 100 has no effect.
     */
    private fun capture(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target", name)
        // Creates target/, relative to the working directory, if it does not exist yet.
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.path}")
    }
}
