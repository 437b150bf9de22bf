/*
 * Keeps a stack of per-screen holders, each tying a short-distance cargo view model to the
 * pull-to-refresh layout, recycler view, adapters and tip views built for it, and sends every
 * list, refresh and notification call to the holder on top of that stack. setViewModel pushes a
 * holder, getRefreshLayout then builds the views into that top holder, and onStart, clear and
 * onFragmentDetach trim the stack as screens come and go. A pull-down waits one second, checks the
 * location service and permission, locates once, then asks the view model to reload. Results come
 * back through onRefreshData, onLoadMoreData and the load-finish callbacks. Adapter updates that
 * arrive while the recycler view is computing a layout are posted to run after it.
 */
package com.lorvonix.biz.shortdistance.biz.home.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.ShortDistanceCargoAdapter
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.animator.ShortDistanceListAnimator
import com.lorvonix.biz.shortdistance.biz.home.refresh.Refresh
import com.lorvonix.biz.shortdistance.biz.home.refresh.RefreshLayout
import com.lorvonix.biz.shortdistance.biz.home.viewmodel.ShortDistanceViewModel
import com.lorvonix.biz.shortdistance.common.options.DeliveryOptionsManager
import com.lorvonix.biz.shortdistance.common.options.config.DeliveryOtherConfig
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceLoadingHideEvent
import com.lorvonix.biz.shortdistance.model.list.CargoItem
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.util.LocationUtil
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PluginUtil
import com.lorvonix.biz.shortdistance.view.animator.CubicBezierInterpolator
import com.lorvonix.lib.commonbusiness.ymmbase.framework.list.AutoMoreAdapterDecorator
import com.lorvonix.lib.commonbusiness.ymmbase.framework.list.PageRetriever
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.dimension.scale.ScaleDisplayUtils
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationService
import com.lorvonix.lib.location.service.OnLocationResultListener
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.plugin.service.IPluginController
import com.lorvonix.lib.rnservice.IRNService
import com.lorvonix.lib.rnservice.event.ReactNativeEvent
import com.lorvonix.lib.util.DensityUtil
import com.lorvonix.lib.xavier.XRouter
import java.util.ArrayDeque
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object ShortRefreshLayoutManager {

    /**
     * Log tag shared by every log line here, including those in the nested layout manager.
     */
    const val TAG = "SDRefresh"

    private const val LOADING_DURATION = 1000L

    private const val DELAY = 1000L

    /**
     * Held on the object, not per holder, so every stacked screen reads the last value set by
     * addRecyclerHeaderView or notifyRecyclerHeaderSizeChanged.
     */
    var headerViewHeight = 0F
        private set

    /**
     * Shared across all holders like headerViewHeight; written by addRecyclerSootherView and
     * notifyRecyclerSootherViewChanged.
     */
    var sootherViewHeight = 0F
        private set

    /**
     * Heights reported by onReceiveRnViewHeight; totalHeight is recomputed as the sum of the other
     * two on each report.
     */
    private var entranceHeight = 60
    private var adHeight = 276
    private var totalHeight = 360

    /**
     * Used as a stack: push, peek and pop all work at the head, so the holder pushed last is the
     * current one, and peek gives null when it is empty.
     */
    private var deque: ArrayDeque<RnViewHolder> = ArrayDeque()

    /**
     * Main-thread handler for the delayed refresh and no-more runnables; clear removes them from
     * this same handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs one second after a pull-down. Every exit path must end the refresh itself: the two
     * early returns and the failed location result call refreshFinished directly, while a good
     * location posts hideRefresh a second later. Holder lookups happen when the code runs, so it
     * acts on whichever screen is on top at that moment.
     */
    private val refreshLocation = Runnable {
        val isEnable = LocationUtil.isLocationProviderEnabled
        val hasPermission = LocationUtil.isHasPermission
        Ymmlog.i(TAG, "refreshLocation isEnable:$isEnable,hasPermission:$hasPermission")
        if (!isEnable) {//获取的是定位是否打开
            // Default tip text, replaced by failedLocationTip when the other-options config is a
            // DeliveryOtherConfig and that field is non-null.
            var content = "无法获取您的定位，请确认手机系统定位服务打开"
            (DeliveryOptionsManager.INSTANCE.getConfig(DeliveryOptionsManager.SHORT_OTHER) as? DeliveryOtherConfig)?.run {
                this.failedLocationTip?.let { content = it }
            }
            // Opens the common dialog route with the tip as its content; the refresh is finished
            // right after, since no location request is made on this path.
            XRouter.resolve(
                ContextUtil.getApplication(),
                "ymm://rn.sdcargo/shortcommondialog?containerAnim=none&theme=2&title=系统通知&content=$content&cancelText=取消&confirmText=去打开&type=location"
            ).start(ContextUtil.getApplication())
            getCurrentHolder()?.refreshLayout?.refreshFinished()
            return@Runnable
        }

        if (!hasPermission) {//app是否有定位权限
            // Same pattern as the check above, with appLocationClosingTip as the configured
            // override.
            var content = "无法获取您的定位，请打开APP定位权限"
            (DeliveryOptionsManager.INSTANCE.getConfig(DeliveryOptionsManager.SHORT_OTHER) as? DeliveryOtherConfig)?.run {
                this.appLocationClosingTip?.let { content = it }
            }
            XRouter.resolve(
                ContextUtil.getApplication(),
                "ymm://rn.sdcargo/shortcommondialog?containerAnim=none&theme=2&title=系统通知&content=$content&cancelText=取消&confirmText=去打开&type=location"
            ).start(ContextUtil.getApplication())
            getCurrentHolder()?.refreshLayout?.refreshFinished()
            return@Runnable
        }
        // Both checks passed: ask the location service for a single fix under the broadcast scene
        // name.
        val service: LocationService = ApiManager.getImpl(LocationService::class.java)
        service.getLocationManager().locateOnce(
            ContextUtil.get(),
            "cargo_short_broadcast",
            object : OnLocationResultListener {
                override fun onGetLocationResult(locationInfo: LocationInfo) {
                    val refreshLayout = getCurrentHolder()?.refreshLayout
                    if (refreshLayout == null) {
                        Ymmlog.i(TAG, "refreshLocation refreshLayout is null")
                    }
                    // A fix counts only when it succeeded, latitude is positive and district is
                    // non-empty. The label is district followed directly by poiName, or the
                    // address alone when poiName is empty.
                    if (locationInfo.isSuccess() && locationInfo.latitude > 0 && !locationInfo.district.isNullOrEmpty()) {
                        val builder = StringBuilder()
                        if (!locationInfo.poiName.isNullOrEmpty()) {
                            builder.append(locationInfo.district).append(locationInfo.poiName)
                        } else {
                            builder.append(locationInfo.address)
                        }
                        getCurrentHolder()?.refreshOverView?.onLocation(builder.toString())
                        // Keeps the located label on screen for a second before the header closes,
                        // while the list reload starts at once.
                        mainHandler.postDelayed(hideRefresh, 1000L)
                        getCurrentHolder()?.viewModel?.refreshListByPullDown()
                        if (getCurrentHolder()?.viewModel == null) {
                            Ymmlog.i(TAG, "refreshLocation viewModel is null")
                        }
                    } else {
                        // Failure path: close the header first, then show a centered toast whose
                        // custom view is built on a scaled plugin context of the refresh layout;
                        // no toast appears when no refresh layout is held.
                        Ymmlog.i(TAG, "locationInfo is error:$locationInfo")
                        getCurrentHolder()?.refreshLayout?.refreshFinished()
                        getCurrentHolder()?.refreshLayout?.let {
                            val toastTipView = ToastTipInfoView(
                                ScaleDisplayUtils.createScaledPluginContextProxy(
                                    it.context, PluginUtil.getPackageName()
                                )
                            )
                            toastTipView.setText("您手机定位或网络有点问题，请换个地方再试")
                            val toast = Toast.makeText(ContextUtil.get(), "", Toast.LENGTH_SHORT)
                            toast.view = toastTipView
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    }
                }
            })
    }

    /**
     * Closes the pull-down header of whichever holder is on top when it fires.
     */
    private val hideRefresh = Runnable {
        getCurrentHolder()?.refreshLayout?.refreshFinished()
    }

    /**
     * Posted by onLoadFinish. The no-more footer appears when hasCargos is true, or no holder or
     * adapter answers, and the list does not fit fully on screen; otherwise the footer is only
     * reset. Example: 5 items, first visible 0, last fully visible 3, so isFullVisible is false
     * and the footer shows.
     */
    private val showNoMore = Runnable {
        Ymmlog.i(TAG, "Runnable showNoMore ${getCurrentHolder()?.cargoAdapter?.itemCount}")
        if (getCurrentHolder()?.cargoAdapter?.hasCargos() != false && !isFullVisible(getCurrentHolder()?.cargoAdapter?.itemCount ?: 1)) {
            getCurrentHolder()?.autoMoreAdapter?.showNoMore("已展示全部货源")
        } else {
            getCurrentHolder()?.autoMoreAdapter?.loadFinish()
        }
    }

    /**
     * Pops only when the given view is the current one; a hashCode that is not on top leaves the
     * stack untouched. The three runnables are shared by all holders, so a match cancels whatever
     * is pending for any screen.
     */
    fun clear(hashCode: Int) {
        val holder = getCurrentHolder()
        if (holder?.viewHashCode == hashCode) {
            mainHandler.removeCallbacks(refreshLocation)
            mainHandler.removeCallbacks(showNoMore)
            mainHandler.removeCallbacks(hideRefresh)
            deque.pop()
        }
        Ymmlog.i(TAG, "clear hashCode:$hashCode,holder:${holder?.viewHashCode},deque size:${deque.size}")
    }

    // Removes the holder of the detached view, wherever it sits in the stack
    fun onFragmentDetach(hashCode: Int) {
        val elementToRemove = deque.firstOrNull { it.viewHashCode == hashCode }
        val isRemoved = elementToRemove?.let { deque.remove(it) } ?: false
        Ymmlog.i(TAG, "onFragmentDetach remove result:$isRemoved,hashCode:$hashCode,item:${elementToRemove?.viewHashCode}")
    }

    /**
     * Only logs; the stack is not changed here.
     */
    fun onVisible(hashCode: Int) {
        val holder = getCurrentHolder()
        Ymmlog.i(TAG, "onVisible hashCode:$hashCode,holder:${holder?.viewHashCode}")
    }

    fun setCity(city: String) {
        getCurrentHolder()?.cargoAdapter?.setCity(city)
    }

    /**
     * Both getters return null when the stack is empty or the top holder has no such view set yet.
     */
    fun getHeaderView(): View? = getCurrentHolder()?.headerView

    fun getSootherView(): View? = getCurrentHolder()?.sootherView

    /**
     * Starts a new holder for a screen; getRefreshLayout must follow, since it fills in whatever
     * holder is on top. A null view model pushes nothing, so views built afterwards would be
     * stored in the previous holder.
     */
    fun setViewModel(viewModel: ShortDistanceViewModel?, hashCode: Int) {
        Ymmlog.i(TAG, "setViewModel:$viewModel,hashCode:$hashCode")
        if (viewModel != null) {
            val holder = RnViewHolder()
            holder.viewModel = viewModel
            holder.viewHashCode = hashCode
            deque.push(holder)
        }
    }

    /**
     * Brings the screen with this hashCode back to the top by popping every holder pushed after
     * it; an empty stack reads as hashCode 0.
     */
    fun onStart(viewModel: ShortDistanceViewModel?, hashCode: Int) {
        Ymmlog.i(TAG, "onStart:$viewModel,hashCode:$hashCode,deque size:${deque.size}")
        if (viewModel != null) {
            var topHashCode = deque.peek()?.viewHashCode ?: 0
            while (topHashCode != hashCode) {
                Ymmlog.i(TAG, "onStart: pop $topHashCode")
                deque.pop()
                topHashCode = deque.peek()?.viewHashCode ?: 0
            }
        }
    }

    /**
     * Per-screen bundle of the views and adapters built by getRefreshLayout, the view model, and
     * the view hash used to find the holder in the stack; viewHashCode stays 0 until setViewModel
     * sets it.
     */
    class RnViewHolder {
        var refreshLayout: RefreshLayout? = null
        var cargoAdapter: ShortDistanceCargoAdapter? = null
        var refreshOverView: ShortDistanceOverView? = null
        var recyclerView: RecyclerView? = null
        var headerView: View? = null
        var sootherView: View? = null
        var viewModel: ShortDistanceViewModel? = null
        var autoMoreAdapter: AutoMoreAdapterDecorator? = null
        var newCargoTipView: ShortDistanceNewCargoTipView? = null
        var viewHashCode: Int = 0
    }

    /**
     * Resets the footer, replaces the adapter list, then removes the loading overlay. RecyclerView
     * rejects adapter changes while it computes a layout, so in that case the update is posted to
     * run after the current pass; the posted lambda resolves the holder again when it runs.
     */
    fun onRefreshData(list: List<CargoItem>, isNeedAnimator: Boolean, isPush: Boolean) {
        getCurrentHolder()?.autoMoreAdapter?.loadFinish()
        getCurrentHolder()?.recyclerView?.let {
            if (it.isComputingLayout) {
                Ymmlog.i(TAG, "onRefreshData isComputingLayout post action")
                it.post {
                    getCurrentHolder()?.cargoAdapter?.setList(list, isNeedAnimator, isPush)
                }
            } else {
                getCurrentHolder()?.cargoAdapter?.setList(list, isNeedAnimator, isPush)
            }
        }
        // Runs even when no recycler view is held, so the overlay is removed whenever refresh data
        // arrives.
        hideLoadingLayout()
    }

    /**
     * Deletes one cargo by id through the adapter, deferring in the same way while a layout is
     * being computed.
     */
    fun onCargoOff(cargoId: String, isResumed: Boolean) {
        getCurrentHolder()?.recyclerView?.let {
            if (it.isComputingLayout) {
                Ymmlog.i(TAG, "onCargoOff isComputingLayout post action")
                it.post {
                    getCurrentHolder()?.cargoAdapter?.deleteItem(cargoId, isResumed)
                }
            } else {
                getCurrentHolder()?.cargoAdapter?.deleteItem(cargoId, isResumed)
            }
        }
    }

    /**
     * Appends a page; the footer is reset first so that a later load-more can trigger.
     */
    fun onLoadMoreData(list: List<CargoItem>) {
        getCurrentHolder()?.autoMoreAdapter?.loadFinish()
        getCurrentHolder()?.recyclerView?.let {
            if (it.isComputingLayout) {
                Ymmlog.i(TAG, "onLoadMoreData isComputingLayout post action")
                it.post {
                    getCurrentHolder()?.cargoAdapter?.addList(list)
                }
            } else {
                getCurrentHolder()?.cargoAdapter?.addList(list)
            }
        }
    }

    /**
     * showNoMore reads visible positions, so it is delayed 300 ms and runs after this call returns
     * rather than inline.
     */
    fun onLoadFinish() {
        Ymmlog.i(TAG, "onLoadFinish")
        mainHandler.postDelayed(showNoMore, 300)
    }

    fun onLoadFailed() {
        getCurrentHolder()?.autoMoreAdapter?.loadFailed()
    }

    fun onConfigSettingData(data: String) {
        getCurrentHolder()?.viewModel?.onConfigSettingData(data)
    }

    /**
     * Tells the container there is no data and no refresh, which also shows the soother view, then
     * sets a footer with a blank message.
     */
    fun onListEmpty() {
        sendReloadEventToRn(false, false)
        getCurrentHolder()?.autoMoreAdapter?.showNoMore(" ")
    }

    /**
     * Shows the new-cargo tip only when the first visible position is beyond the number of
     * inserted items. Example: 3 new items with first visible 5 shows it; first visible 2 does
     * not. Without a linear layout manager the position is -1, so the tip never shows.
     */
    fun onNewItemAdd(newItemCount: Int) {
        val layoutManager = getCurrentHolder()?.recyclerView?.layoutManager as? LinearLayoutManager
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
        Ymmlog.i(TAG, "onNewItemAdd position:$firstVisibleItemPosition,count:${newItemCount}")
        if (firstVisibleItemPosition > newItemCount) {
            getCurrentHolder()?.newCargoTipView?.visibility = View.VISIBLE
            // Relayout so the tip, now visible, is measured and placed.
            getCurrentHolder()?.refreshLayout?.requestLayout()
        }
    }

    /**
     * Sends hasCargoData and isRefresh as a JSON string to the container under the reload event
     * name; onListEmpty, for example, sends both as false.
     */
    fun sendReloadEventToRn(hasData: Boolean, isRefresh: Boolean) {
        val reloadInfo = JSONObject()
        reloadInfo.put("hasCargoData", hasData)
        reloadInfo.put("isRefresh", isRefresh)
        val params = reloadInfo.toString()
        Ymmlog.i(TAG, "sendReloadEventToRn params:$params")
        // Only non-refresh reloads toggle the soother view, hiding it when data exists and showing
        // it when not; a pull-down passes true and leaves it alone.
        if (!isRefresh) {
            getCurrentHolder()?.recyclerView?.let {
                if (it.isComputingLayout) {
                    it.post {
                        if (hasData) {
                            getCurrentHolder()?.cargoAdapter?.hideSootherView()
                        } else {
                            getCurrentHolder()?.cargoAdapter?.showSootherView()
                        }
                    }
                } else {
                    if (hasData) {
                        getCurrentHolder()?.cargoAdapter?.hideSootherView()
                    } else {
                        getCurrentHolder()?.cargoAdapter?.showSootherView()
                    }
                }
            }
        }
        // Failures to reach the RN service are printed and swallowed, so the soother toggle above
        // still stands.
        try {
            val service: IRNService? = ApiManager.getImpl(IRNService::class.java)
            service?.sendEventToContainer(
                ReactNativeEvent(
                    "sdcargo",
                    "ShortCargoReloadNotificationName",
                    params
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the refresh layout on a plugin context and fills the current holder. The order of
     * adds sets child order: recycler view, then new-cargo tip, then loading overlay on top, and
     * hideLoadingLayout scans these children for the overlay.
     */
    fun getRefreshLayout(context: Context): RefreshLayout {
        val pluginContext = getPluginContext(context)
        val refreshLayout = RefreshLayout(pluginContext)
        getCurrentHolder()?.refreshLayout = refreshLayout
        initRefreshLayout(pluginContext, refreshLayout)
        initRecyclerView(pluginContext, refreshLayout)
        initNewCargoTip(pluginContext, refreshLayout)
        initLoadingLayout(pluginContext, refreshLayout)
        return refreshLayout
    }

    /**
     * Stores the header view and the shared height, then rebinds the whole adapter on a later
     * frame; adapter errors go to the tracker instead of being thrown.
     */
    fun addRecyclerHeaderView(headerView: View?, height: Float) {
        getCurrentHolder()?.headerView = headerView
        headerViewHeight = height
        getCurrentHolder()?.recyclerView?.post {
            try {
                getCurrentHolder()?.cargoAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                ModuleHelper.tracker.error("sd_CargoAdapter", "addRecyclerHeaderView", e.message).track()
            }
        }
    }

    fun addRecyclerSootherView(sootherView: View?, height: Float) {
        getCurrentHolder()?.sootherView = sootherView
        // On a scaled display the height is multiplied by 1.3, so 100 becomes 130;
        // notifyRecyclerSootherViewChanged stores its height without this factor.
        sootherViewHeight = if (ScaleDisplayUtils.isScaled()) {
            height * 1.3f
        } else {
            height
        }
        getCurrentHolder()?.recyclerView?.post {
            try {
                getCurrentHolder()?.cargoAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                ModuleHelper.tracker.error("sd_CargoAdapter", "addRecyclerSootherView", e.message).track()
            }
        }
    }

    /**
     * Always posts the full rebind; the computing-layout check only logs.
     */
    fun notifyRecyclerSootherViewChanged(height: Float) {
        Ymmlog.i(TAG, "notifyRecyclerSootherViewChanged sootherViewHeight:$sootherViewHeight,height:$height")
        sootherViewHeight = height
        getCurrentHolder()?.recyclerView?.let {
            if (it.isComputingLayout) {
                Ymmlog.i(TAG, "notifyRecyclerSootherViewChanged isComputingLayout post action")
            }
            it.post {
                try {
                    getCurrentHolder()?.cargoAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    ModuleHelper.tracker.error("sd_CargoAdapter", "notifyRecyclerSootherViewChanged", e.message).track()
                }
            }
        }
    }

    /**
     * Skips the update when the height is unchanged. Both branches post, and only position 0 is
     * rebound.
     */
    fun notifyRecyclerHeaderSizeChanged(height: Float) {
        Ymmlog.i(TAG, "notifyRecyclerHeaderSizeChanged headerViewHeight:$headerViewHeight,height:$height")
        if (headerViewHeight != height) {
            headerViewHeight = height
            getCurrentHolder()?.recyclerView?.let {
                if (it.isComputingLayout) {
                    Ymmlog.i(TAG, "notifyRecyclerHeaderSizeChanged isComputingLayout post action")
                    it.post {
                        try {
                            getCurrentHolder()?.cargoAdapter?.notifyItemChanged(0)
                        } catch (e: Exception) {
                            ModuleHelper.tracker.error("sd_CargoAdapter", "notifyRecyclerHeaderSizeChanged", e.message).track()
                        }
                    }
                } else {
                    it.post {
                        try {
                            getCurrentHolder()?.cargoAdapter?.notifyItemChanged(0)
                        } catch (e: Exception) {
                            ModuleHelper.tracker.error("sd_CargoAdapter", "notifyRecyclerHeaderSizeChanged", e.message).track()
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType 1 sets the entrance height and any other type sets the ad height; the total is then
     * recomputed from both. Example: type 1 with 80 gives 80 + 276 = 356 while the ad height is
     * still its default.
     */
    fun onReceiveRnViewHeight(viewType: Int, rnViewHeight: Int) {
        if (viewType == 1) {
            entranceHeight = rnViewHeight
        } else {
            adHeight = rnViewHeight
        }
        totalHeight = entranceHeight + adHeight
    }

    fun setNotificationAdvertParams(adViewWidth: Int, height: Int) {
        getCurrentHolder()?.cargoAdapter?.setNotificationAdvertParams(adViewWidth, height)
    }

    /**
     * Always posts once, then checks isComputingLayout inside that post and posts again if a
     * layout is still running, so the adapter change does not land mid-layout. The next three
     * methods follow the same pattern.
     */
    fun showNotificationCard(item: NotificationItem) {
        getCurrentHolder()?.recyclerView?.let {
            it.post {
                if (it.isComputingLayout) {
                    it.post {
                        getCurrentHolder()?.cargoAdapter?.addNotificationItem(item)
                    }
                } else {
                    getCurrentHolder()?.cargoAdapter?.addNotificationItem(item)
                }
            }
        }
    }

    fun updateNotificationCard(item: NotificationItem) {
        getCurrentHolder()?.recyclerView?.let {
            it.post {
                if (it.isComputingLayout) {
                    it.post {
                        getCurrentHolder()?.cargoAdapter?.updateNotificationItem(item)
                    }
                } else {
                    getCurrentHolder()?.cargoAdapter?.updateNotificationItem(item)
                }
            }
        }
    }

    fun updateNotificationPlaySec(item: NotificationItem) {
        getCurrentHolder()?.recyclerView?.let {
            it.post {
                if (it.isComputingLayout) {
                    it.post {
                        getCurrentHolder()?.cargoAdapter?.updateNotificationItemPlaySec(item)
                    }
                } else {
                    getCurrentHolder()?.cargoAdapter?.updateNotificationItemPlaySec(item)
                }
            }
        }
    }

    fun hideNotificationCard() {
        getCurrentHolder()?.recyclerView?.let {
            it.post {
                if (it.isComputingLayout) {
                    it.post {
                        getCurrentHolder()?.cargoAdapter?.hideNotificationCard()
                    }
                } else {
                    getCurrentHolder()?.cargoAdapter?.hideNotificationCard()
                }
            }
        }
    }

    /**
     * Creates the over view into the holder and wires the pull-down: onRefresh schedules
     * refreshLocation after one second and tells the container a refresh started.
     */
    private fun initRefreshLayout(context: Context, refreshLayout: RefreshLayout) {
        getCurrentHolder()?.refreshOverView = ShortDistanceOverView(context)
        refreshLayout.setRefreshOverView(getCurrentHolder()?.refreshOverView)
        refreshLayout.setRefreshListener(object : Refresh.RefreshListener {
            override fun enableRefresh(): Boolean {
                return true
            }

            override fun onRefresh() {
                mainHandler.postDelayed(refreshLocation, 1000)
                sendReloadEventToRn(false, true)
            }
        })
    }

    /**
     * The load-more decorator wraps the cargo adapter and is what the recycler view shows. Its
     * page retriever asks the top holder's view model, and hasMore reports false when there is
     * none. The decorator starts in the finished state with its logout message set.
     */
    private fun initRecyclerView(context: Context, refreshLayout: RefreshLayout) {
        val recyclerView = ShortDistanceRnRecyclerView(context)
        recyclerView.setHasFixedSize(true)
        getCurrentHolder()?.cargoAdapter = ShortDistanceCargoAdapter()
        getCurrentHolder()?.autoMoreAdapter = AutoMoreAdapterDecorator(getCurrentHolder()?.cargoAdapter).apply {
            setPageRetriever(object : PageRetriever {
                override fun requestMore() {
                    Ymmlog.i(TAG, "PageRetriever requestMore")
                    getCurrentHolder()?.viewModel?.requestMore()
                }

                override fun hasMore(): Boolean {
                    Ymmlog.i(TAG, "PageRetriever hasMore")
                    return getCurrentHolder()?.viewModel?.hasMore() ?: false
                }
            })
            loadFinish()
            setLogoutStatusMsg("已展示全部货源")
        }
        recyclerView.adapter = getCurrentHolder()?.autoMoreAdapter
        recyclerView.layoutManager = ShortDistanceLayoutManager(context)
        recyclerView.itemAnimator = ShortDistanceListAnimator()
        // Every scroll checks whether the new-cargo tip should fade out.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkNewCargoTip(recyclerView)
            }
        })
        refreshLayout.addView(recyclerView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        getCurrentHolder()?.recyclerView = recyclerView
    }

    /**
     * Removes the first ShortDistanceLoadingLayout child and posts the hide event once. With fewer
     * than four children it returns without scanning, so nothing is removed or posted.
     */
    fun hideLoadingLayout() {
        val refreshLayout = getCurrentHolder()?.refreshLayout ?: return
        val childCount = refreshLayout.childCount
        if (childCount < 4) {
            return
        }
        for (index in 0 until childCount) {
            if (refreshLayout.getChildAt(index) is ShortDistanceLoadingLayout) {
                Ymmlog.i(TAG, "remove loading layout")
                refreshLayout.removeViewAt(index)
                EventBus.getDefault().post(ShortDistanceLoadingHideEvent())
                return
            }
        }
    }

    /**
     * The tip starts gone with a 9.5 dp top margin; onNewItemAdd shows it, and scrolling near the
     * top or clicking it hides it.
     */
    private fun initNewCargoTip(context: Context, refreshLayout: RefreshLayout) {
        val newCargoTipView = ShortDistanceNewCargoTipView(context)
        newCargoTipView.setOnClickListener { onNewCargoTipClick(it) }
        newCargoTipView.visibility = View.GONE
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, DensityUtil.dip2px(context, 9.5f), 0, 0)
        }
        refreshLayout.addView(newCargoTipView, lp)
        getCurrentHolder()?.newCargoTipView = newCargoTipView
    }

    /**
     * Added last, so it is drawn above the list until hideLoadingLayout removes it.
     */
    private fun initLoadingLayout(context: Context, refreshLayout: RefreshLayout) {
        val loadingLayout = ShortDistanceLoadingLayout(context)
        refreshLayout.addView(loadingLayout, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * An Activity context is mapped to the plugin context for the plugin package; any other
     * context is used unchanged.
     */
    private fun getPluginContext(context: Context): Context =
        if (context is Activity) {
            ApiManager.getImpl(IPluginController::class.java).host2PluginContext(
                context, PluginUtil.getPackageName()
            )
        } else {
            context
        }

    /**
     * Hides the tip once the list is scrolled back so the first visible position is 0 or 1.
     */
    private fun checkNewCargoTip(recyclerView: RecyclerView?) {
        if (getCurrentHolder()?.newCargoTipView?.visibility == View.VISIBLE) {
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() < 2) {
                getCurrentHolder()?.newCargoTipView?.let { hideNewCargoTip(it) }
            }
        }
    }

    /**
     * Scrolls smoothly to the top while the tip fades out.
     */
    private fun onNewCargoTipClick(view: View) {
        getCurrentHolder()?.recyclerView?.smoothScrollToPosition(0)
        hideNewCargoTip(view)
    }

    private fun hideNewCargoTip(view: View) {
        // Fades over 200 ms; on end or cancel the view is set gone and alpha is reset to 1, so the
        // next time it is made visible it is fully opaque.
        ObjectAnimator.ofFloat(view, "alpha", 1F, 0F).apply {
            duration = 200L
            interpolator = CubicBezierInterpolator.easeOut()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                    view.alpha = 1F
                }

                override fun onAnimationCancel(animation: Animator) {
                    view.visibility = View.GONE
                    view.alpha = 1F
                }

                override fun onAnimationStart(animation: Animator) {}
            })
        }.start()
    }

    /**
     * Catches exceptions from layout and scrolling, reports them to the tracker and carries on; a
     * failed scroll returns 0, meaning no distance was consumed.
     */
    class ShortDistanceLayoutManager(context: Context) : LinearLayoutManager(context){
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                Ymmlog.i(TAG, "onLayoutChildren:case:$e message:${e.message}")
                ModuleHelper.tracker.error("sd_CargoAdapter", "onLayoutChildren", e.message).track()
            }
        }

        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
            return try {
                super.scrollVerticallyBy(dy, recycler, state)
            } catch (e: Exception) {
                ModuleHelper.tracker.error("sd_CargoAdapter", "scrollVerticallyBy", e.message).track()
                0
            }
        }
    }

    /**
     * True only when the first visible position is 0 and the last completely visible position is
     * at least count. Example: count 4, first 0, last 4 gives true; last 3 gives false. Without a
     * linear layout manager it is false.
     */
    private fun isFullVisible(count: Int): Boolean {
        getCurrentHolder()?.recyclerView?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                val first = it.findFirstVisibleItemPosition()
                val last = it.findLastCompletelyVisibleItemPosition()
                Ymmlog.i(TAG, "isFullVisible count:$count,first:$first,last:$last")
                if (first == 0 && last >= count) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Top of the stack, or null when no screen has registered; calls that reach holder state do
     * nothing while the stack is empty.
     */
    private fun getCurrentHolder(): RnViewHolder? = deque.peek()

}
