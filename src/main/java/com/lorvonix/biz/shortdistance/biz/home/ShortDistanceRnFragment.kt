/*
 * Hosts a React Native list page inside a native fragment that can act as a main tab or as a
 * standalone page. It forwards native lifecycle, tab visibility and EventBus events to
 * ShortDistanceViewModel and ShortRefreshLayoutManager. On view creation it reads the isTab
 * argument, starts view-model work, asks RNPluginUtil for the RN service and, once the service
 * arrives, puts the RN child fragment into the container. Visibility comes both from onTabVisible
 * and from onResume/onPause, gated by isTabVisible, and leads to onPageVisible/onPageHide plus
 * page-view tracking. EventBus registration spans onStart to onDestroy, and a layout listener
 * forces the RN root view's height to match the container.
 */
package com.lorvonix.biz.shortdistance.biz.home

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.mb.framework.MBModule
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.lorvonix.biz.maintab.IMainTabFragment
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.network.NetworkManger
import com.lorvonix.biz.shortdistance.biz.home.service.CargoMatchPluginService
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.biz.home.viewmodel.ShortDistanceViewModel
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.biz.shortdistance.common.options.config.LocateIntervalConfig
import com.lorvonix.biz.shortdistance.location.ShortDistanceLocationUpload
import com.lorvonix.biz.shortdistance.model.event.NeedRefreshNotificationTaskEvent
import com.lorvonix.biz.shortdistance.model.event.NotificationCardCloseEvent
import com.lorvonix.biz.shortdistance.model.event.RefreshNotificationTaskEvent
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceCargoOffEvent
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceGoodsPublishNotifyEvent
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceListEmpty
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceLoadingHideEvent
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceNewItemAdd
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceOnItemClick
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.RNPluginUtil
import com.lorvonix.biz.shortdistance.util.RnUtil
import com.lorvonix.biz.statusbar.IFragmentStatusbar
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.rnservice.IRNService
import com.lorvonix.lib.tracker.service.MBPageTracker
import com.lorvonix.lib.tracker.service.pub.IPage
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ShortDistanceRnFragment : Fragment(), IMainTabFragment, IFragmentStatusbar, IPage {
    /**
     * Set by onTabVisible, or forced true in onViewCreated for the second page; onResume and
     * onPause run visibility handling and tracking only while it is true.
     */
    private var isTabVisible = false
    /**
     * Stays null until the RN service callback builds the child, so an onTabVisible before then
     * forwards no visibility hint.
     */
    private var rnFragment: Fragment? = null
    /**
     * Last listen state taken from RN notifications; it starts false, so a first "not listening"
     * notification starts or stops nothing.
     */
    private var listenerStatus: Boolean = false
    /**
     * True only when the remote config flag equals 1 (see initData); gates every show/hide call to
     * the native navigation thumbnail.
     */
    private var isNeedShowNavi: Boolean = false
    private lateinit var frameLayout: FrameLayout
    /**
     * Only has an effect if set before onCreateView, because outerInflater reads it there.
     */
    private var outerContext: Context? = null
    /**
     * "0" marks the second page (isSecondPage); this value is also passed to the RN page as its
     * isTab parameter.
     */
    private var isTab: String = "1"
    /**
     * Set by the item-click event and consumed by the next onPageVisible, which then refreshes the
     * list once.
     */
    private var isItemClicked: Boolean = false
    private var tracker: MBPageTracker? = null

    companion object {
        const val TAG = "PSDRNFragment"
        private const val IS_TAB = "isTab"
        /**
         * Lives in the companion, so it is shared by every instance: whichever fragment showed or
         * hid last decides what isPageShow returns.
         */
        private var isPageVisible = false

        /**
         * The flag travels through arguments so it survives fragment recreation; onViewCreated
         * reads it back and falls back to "1" if missing.
         */
        fun newInstance(isTab: String): ShortDistanceRnFragment {
            Ymmlog.i(TAG, "newInstance")
            return ShortDistanceRnFragment().apply {
                arguments = Bundle().apply { putString(IS_TAB, isTab) }
            }
        }

        fun isPageShow(): Boolean {
            return isPageVisible
        }

        const val KEY_EVENT_NAME = "eventName"
        const val PAGE_NAME = "New_MonitorList"
    }

    private val viewModel: ShortDistanceViewModel by lazy {
        // Scoped to this fragment; first touched in onViewCreated, after the fragment is attached.
        ViewModelProvider(this).get(ShortDistanceViewModel::class.java)
    }

    /**
     * Initialised in onViewCreated; monitoring runs only between onResume and onPause.
     */
    private val networkManager = NetworkManger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it already exists when onResume or onTabVisible track page views.
        tracker = MBModule.of(ModuleHelper.MODULE_NAME).tracker(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses outerInflater rather than the supplied inflater, so a context given through
        // setOuterContext decides how the layout is inflated.
        return outerInflater.inflate(R.layout.fragment_short_distance_rn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Ymmlog.i(TAG, "onViewCreated")
        viewModel.requestDeliveryOptions()
        viewModel.startTimer()
        arguments?.apply {
            // Read before initRnFragment, because loadRnFragment passes isTab on to the RN page.
            isTab = getString(IS_TAB) ?: "1"
            Ymmlog.i(TAG, "isTab:$isTab")
        }
        // A second page gets no onTabVisible calls from a tab host, so it counts as visible from
        // the start and onResume will track it.
        if (isSecondPage()) {
            isTabVisible = true
        }
        frameLayout = view.findViewById(R.id.container)
        initData()
        initRnFragment()
        // The listener needs frameLayout assigned first, since it reads the container's first
        // child.
        frameLayout.addOnLayoutChangeListener(layoutChangeListener)
        // hashCode() is the key this fragment uses with ShortRefreshLayoutManager; onStart,
        // onPageVisible and onDetach pass the same key.
        ShortRefreshLayoutManager.setViewModel(viewModel, hashCode())
        networkManager.init()
    }

    fun onTabVisible(visible: Boolean) {
        Ymmlog.i(TAG, "onTabVisible:$visible")
        isTabVisible = visible
        // Before attachment it only records the flag; onResume later acts on it.
        if (!isAdded){
            Ymmlog.i(TAG, "onTabVisible fragment not added")
            return
        }
        // Passes visibility down to the RN child fragment so it can tell whether it is on screen.
        rnFragment?.userVisibleHint = visible
        if (isNeedShowNavi) {
            openOrHideNavigation(isTabVisible)
        }
        // Showing records a page view; hiding records a duration event, both with the current
        // listen status.
        tracker?.apply {
            if (isTabVisible) {
                onPageVisible()
                pv().param(trackValues).track()
            } else {
                onPageHide()
                pvDuration().param(trackValues).track()
            }
        }
    }

    /**
     * Rebuilt on every read, so each tracking call reports the listen state at that moment as one
     * of two fixed labels.
     */
    private val trackValues: Map<String, Any?>
        get() = HashMap<String, Any?>().apply {
            put("monitor_status", if (viewModel.getListenStatus()) "听单中" else "休息中")
        }

    override fun getPageAlias() = PAGE_NAME

    override fun getModuleInfo(): TrackerModuleInfo {
        return ModuleHelper.MODULE_INFO
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefreshNotificationTask(event: NeedRefreshNotificationTaskEvent) {
        Ymmlog.i(TAG, "onNeedRefreshNotificationTask")
        viewModel.onNeedRefreshTask()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshNotificationTask(event: RefreshNotificationTaskEvent) {
        Ymmlog.i(TAG, "onRefreshNotificationTask")
        viewModel.onRefreshTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShortDistanceLoadingHide(event: ShortDistanceLoadingHideEvent) {
        Ymmlog.i(TAG, "onShortDistanceLoadingHide")
        viewModel.onShortDistanceLoadingHide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationCardClose(event: NotificationCardCloseEvent) {
        Ymmlog.i(TAG, "onNotificationCardClose")
        viewModel.onNotificationCardClose(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderReceivingGuidance(guidance: OrderReceivingGuidance) {
        Ymmlog.i(TAG, "onOrderReceivingGuidance")
        // A null pageUrl becomes an empty string.
        viewModel.onOrderReceivingGuidance(guidance.pageUrl ?: "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemClick(event: ShortDistanceOnItemClick) {
        Ymmlog.i(TAG, "onItemClick")
        // Only marks the click; the list refresh is deferred to the next onPageVisible.
        isItemClicked = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListEmpty(event: ShortDistanceListEmpty) {
        Ymmlog.i(TAG, "onListEmpty")
        viewModel.onListEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewItemAdd(newItem: ShortDistanceNewItemAdd) {
        Ymmlog.i(TAG, "onNewItemAdd ${newItem.count}")
        viewModel.onNewItemAdd(newItem.count)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShortDistanceCargo(event: ShortDistanceGoodsPublishNotifyEvent) {
        Ymmlog.i(TAG, "onPushShortDistanceCargo")
        viewModel.refreshListByPush()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShortDistanceCargoOff(event: ShortDistanceCargoOffEvent) {
        // The resumed state lets the view model treat an off-shelf cargo differently when the page
        // is in the foreground.
        val isResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        Ymmlog.i(TAG, "onPushShortDistanceCargoOff isResumed:$isResumed")
        viewModel.onCargoOff(event.cargoId, isResumed)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListenStatusNotification(event: JSONObject) {
        Ymmlog.i(TAG, "onListenStatusNotification$event")
        if (event.optString(KEY_EVENT_NAME) == "PostShortCargoListenStatusNotification") {
            // A missing data object or status field counts as not listening.
            val isListening = event.optJSONObject("data")?.optBoolean("status") ?: false
            Ymmlog.i(
                TAG,
                "onListenStatusNotification listenerStatus:$listenerStatus,result:$isListening"
            )
            // The view model and plugin service are updated on every notification; only a real
            // change of state below refreshes the list or starts/stops location upload.
            viewModel.updateListenerStatus(isListening)
            CargoMatchPluginService.updateListenStatus(isListening)
            if (listenerStatus == isListening) {
                return
            }
            listenerStatus = isListening
            if (listenerStatus) {
                viewModel.refreshListByOpenListener()
                // Upload period in milliseconds from getUploadInterval, e.g. a server interval of
                // 15 gives 15000.
                ShortDistanceLocationUpload.start(getUploadInterval())
            } else {
                ShortDistanceLocationUpload.stop()
            }
        }
        if (event.optString(KEY_EVENT_NAME) == "MBShortDistanceRNListViewHeightChanges") {
            // Missing fields become -1, so only a positive type together with a positive height is
            // forwarded.
            val type = event.optJSONObject("data")?.optInt("type", -1) ?: -1
            val height = event.optJSONObject("data")?.optInt("height", -1) ?: -1
            if (type > 0 && height > 0) {
                ShortRefreshLayoutManager.onReceiveRnViewHeight(type, height)
            }
        }
        if (event.optString(KEY_EVENT_NAME) == "CargoDetail_CargoExpired") {
            val cargoId = event.optJSONObject("data")?.optString("cargoId", "") ?: ""
            if (cargoId.isNotEmpty()){
                // Uses Fragment.isResumed here, while the cargo-off EventBus handler checks the
                // lifecycle state.
                ShortRefreshLayoutManager.onCargoOff(cargoId, isResumed)
            }

        }
    }

    override fun onStart() {
        Ymmlog.i(TAG, "onStart hashcode:${hashCode()}")
        super.onStart()
        // The check keeps a second onStart from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Re-binds the view model under this fragment's key on every start.
        ShortRefreshLayoutManager.onStart(viewModel, hashCode())
    }

    override fun onResume() {
        Ymmlog.i(
            TAG,
            "onResume isVisible:$isTabVisible,hashcode:${hashCode()},isItemClicked:$isItemClicked",
        )
        super.onResume()
        // Paired with stopMonitor in onPause, so network monitoring runs only while resumed.
        networkManager.startMonitor()
        // Resuming while the tab is hidden neither marks the page visible nor records a page view.
        if (isTabVisible) {
            onPageVisible()
            tracker?.pv(true)?.param(trackValues)?.track()
        }

    }

    override fun onPause() {
        Ymmlog.i(TAG, "onPause isTabVisible:$isTabVisible hashcode:${hashCode()}")
        super.onPause()
        networkManager.stopMonitor()
        if (isTabVisible) {
            onPageHide()
            tracker?.pvDuration(true)?.param(trackValues)?.track()
        }
    }

    override fun onStop() {
        Ymmlog.i(TAG, "onStop hashcode:${hashCode()}")
        super.onStop()
        // The thumbnail is hidden on every stop, whatever the current visibility.
        if (isNeedShowNavi) {
            openOrHideNavigation(false)
        }
    }

    override fun onDestroy() {
        Ymmlog.i(TAG, "onDestroy hashcode:${hashCode()}")
        super.onDestroy()
        // Unregistering only in onDestroy means events, such as listen-status changes, still
        // arrive while the fragment is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        Ymmlog.i(TAG, "onDetach")
        // Releases this fragment's key and stops the timer started in onViewCreated.
        ShortRefreshLayoutManager.onFragmentDetach(hashCode())
        viewModel.stopTimer()
    }

    /**
     * Stops only the timer; the EventBus registration and layout-manager entry remain until the
     * normal lifecycle removes them.
     */
    fun clearResource() {
        Ymmlog.i(TAG, "clearResource")
        viewModel.stopTimer()
    }

    override fun getFragmentStatusbarColor(): Int {
        return Color.parseColor("#0154FE")
    }

    fun setOuterContext(context: Context?) {
        // Must be set before onCreateView to change inflation; later calls have no effect on the
        // current view.
        outerContext = context
    }

    private fun onPageVisible() {
        Ymmlog.i(TAG, "onPageVisible isTabVisible:$isTabVisible")
        isPageVisible = true
        ShortRefreshLayoutManager.onVisible(hashCode())
        // A pending item click triggers one list refresh, and the flag is cleared so later
        // showings do not repeat it.
        if (isItemClicked) {
            isItemClicked = false
            viewModel.refreshListByPush()
        }
        viewModel.refreshNotificationTask()
        // Shows the navigation thumbnail only when the config enables it and the tab is visible.
        if (isNeedShowNavi && isTabVisible) {
            openOrHideNavigation(true)
        }
    }

    private fun onPageHide() {
        Ymmlog.i(TAG, "onPageHide")
        isPageVisible = false
    }

    private fun initData() {
        // A missing config or one of another type leaves isNeedShowNavi false.
        DeliveryOptionsManager.INSTANCE.getConfig(DeliveryOptionsManager.SHORT_OTHER)?.let { config ->
            (config as? DeliveryOtherConfig)?.let { otherConfig ->
                Ymmlog.i(TAG, "get suspendingNavigationEnable:${otherConfig.suspendingNavigationEnable}")
                isNeedShowNavi = otherConfig.suspendingNavigationEnable == 1
            }
        }
    }

    private fun openOrHideNavigation(visible: Boolean) {
        Ymmlog.i(TAG, "openOrHideNavigation isResumed:$isResumed,isTabVisible:$isTabVisible,open:$visible")
        // The module/business/method map selects a native bridge action; the callback result is
        // only logged.
        val args = HashMap<String, String>(4)
        args["module"] = "shortdistance"
        args["business"] = "navi"
        args["method"] = if (visible) "showNaviThumbnailView" else "hideNaviThumbnailView"
        ApiManager.getImpl(INativeInvokeBridgeService::class.java).invoke(context, args) { result, data ->
            Ymmlog.i(TAG, "openOrHideNavigation result $result")
        }
    }

    private fun initRnFragment() {
        loadRnService()
    }

    /**
     * The service is fetched through a callback; on failure nothing is loaded and the container
     * stays empty.
     */
    private fun loadRnService() {
        Ymmlog.i(TAG, "loadRnService")
        RNPluginUtil.getRNService(object : RNPluginUtil.ServiceCallBack {
            override fun onServiceGet(rnService: IRNService) {
                Ymmlog.i(TAG, "onServiceGet")
                loadRnFragment()
            }

            override fun onServiceGetFailed(reason: String) {
                // 暂不提示信息
                Ymmlog.i(TAG, "onServiceGetFailed")
            }
        })
    }

    private fun loadRnFragment() {
        // Passed as a Serializable under "data"; isHeaderSeparate is always "1".
        val rnParams = HashMap<String, Any>(1).apply {
            this["isTab"] = isTab
            this["isHeaderSeparate"] = "1"
        }
        val bundle = Bundle().apply {
            putString("bundleName", "sdcargo")
            putString("moduleName", "newshortcargo")
            putSerializable("data", rnParams)
        }
        // If RnUtil returns null, showRnFragment does nothing.
        rnFragment = RnUtil.getXRayRNFragment(bundle)
        Ymmlog.i(TAG, "loadRnFragment: $rnFragment")
        showRnFragment()
    }

    private fun showRnFragment() {
        Ymmlog.i(TAG, "showRnFragment: $rnFragment")
        rnFragment?.apply {
            // Replaces any existing child under TAG; commitAllowingStateLoss lets the commit go
            // through even if the service callback arrives after the state has been saved.
            this@ShortDistanceRnFragment.childFragmentManager.beginTransaction()
                .replace(R.id.container, this, TAG)
                .commitAllowingStateLoss()
        }
    }

    private val layoutChangeListener =
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Skips passes where the container's bounds did not change, so reflection and
                // requestLayout run only on real size changes.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return
                }
                Ymmlog.i(TAG, "onLayoutChange left:$left,top:$top,right:$right,bottom:$bottom,oldLeft:$oldLeft,oldTop:$oldTop,oldRight:$oldRight,oldBottom:$oldBottom")
                val rootView = activity?.window?.decorView
                val rect = Rect()
                // The visible display frame is only logged; the height applied below comes from
                // the container's bounds.
                rootView?.getWindowVisibleDisplayFrame(rect)
                Ymmlog.i(TAG, "VisibleDisplayFrame top :${rect.top}")
                frameLayout.getChildAt(0)?.apply child@{
                    try {
                        // Forces the RN root view's measured height through the View field via reflection
                        val measuredHeightField = this.javaClass.superclass?.superclass?.getDeclaredField("mMeasuredHeight")
                        // Height is the container's new height, e.g. top 0 and bottom 1800 give
                        // 1800.
                        val measureHeight = bottom - top
                        measuredHeightField?.apply {
                            isAccessible = true
                            set(this@child, measureHeight)
                            Ymmlog.d(TAG, "field set height: $measureHeight")
                        }
                        layoutParams.height = measureHeight
                        requestLayout()
                    }catch (ex :NoSuchFieldException){
                        Ymmlog.d(TAG, "onLayoutChange NoSuchFieldException")
                    }catch (ex : Exception){
                        Ymmlog.d(TAG, "onLayoutChange Exception:${ex.message}")
                    }

                }
            }
        }

    private val outerInflater: LayoutInflater
        get() {
            val context = outerContext
            // With an outer context, the inflater is cloned into that context; otherwise the
            // hosting activity's inflater is used.
            return if (context != null) {
                LayoutInflater.from(context).cloneInContext(context)
            } else {
                LayoutInflater.from(activity as Context)
            }

        }

    private fun getUploadInterval(): Int {
        DeliveryOptionsManager.INSTANCE.getConfig(DeliveryOptionsManager.DRIVER_LOCATE_INTERVAL)?.let { config ->
            (config as? LocateIntervalConfig)?.let { locateIntervalConfig ->
                Ymmlog.i(
                    TAG,
                    "get location interval by server:${locateIntervalConfig.interval}"
                )
                // The server value is multiplied by 1000, so an interval of 0 gives 0.
                return locateIntervalConfig.interval * 1000
            }
        }
        Ymmlog.i(TAG, "get location interval by default 10 seconds")
        // Fallback when the config is missing or of another type: 10 seconds.
        return 10 * 1000
    }

    /**
     * Tab parameters are ignored.
     */
    override fun setTabParam(extras: String?) {
    }

    private fun isSecondPage(): Boolean {
        // Only the exact string "0" counts as the second page.
        return "0" == isTab
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Never consumes key events, so the host keeps handling them.
        return false
    }
}
