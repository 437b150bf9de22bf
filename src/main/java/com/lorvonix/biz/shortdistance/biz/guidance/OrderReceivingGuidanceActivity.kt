/*
 * Shows one round of addresses both as a list and as map markers. It reads a round id, an external
 * flag and a push time from the launching Intent, hands them to GuidanceViewModel and starts
 * loading. A loaded POI list fills the bottom list and is drawn as markers that the camera fits
 * into view; an expired or empty response shows a toast and leaves the page. markerList tracks the
 * markers drawn on the map and lastMarker the selected one. Marker clicks and zoom changes across
 * level 14 replace old markers with new ones built by viewModel.getMarkerOption, and the map view
 * receives the activity's lifecycle callbacks.
 */
package com.lorvonix.biz.shortdistance.biz.guidance

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wlqq.phantom.library.proxy.PluginInterceptActivity
import com.wlqq.phantom.plugin.amap.service.bean.MBBizModel
import com.wlqq.phantom.plugin.amap.service.bean.MBCameraPosition
import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng
import com.wlqq.phantom.plugin.amap.service.bean.MBMarkerOptions
import com.wlqq.phantom.plugin.amap.service.interfaces.IMapMarker
import com.wlqq.phantom.plugin.amap.service.interfaces.IMapService
import com.wlqq.phantom.plugin.amap.service.interfaces.IMapView
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.guidance.recyclerview.AddressAdapter
import com.lorvonix.biz.shortdistance.biz.guidance.recyclerview.itemdecoration.LineDivider
import com.lorvonix.biz.shortdistance.biz.guidance.view.BottomLayout
import com.lorvonix.biz.shortdistance.biz.guidance.view.MapMarkerView
import com.lorvonix.biz.shortdistance.biz.guidance.view.SwipeBottomLayout
import com.lorvonix.biz.shortdistance.biz.guidance.viewmodel.GuidanceViewModel
import com.lorvonix.biz.shortdistance.model.guidance.AddressDetail
import com.lorvonix.biz.shortdistance.model.guidance.GuidanceResponse
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.IPVTrack
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo
import com.lorvonix.lib.util.DensityUtil

class OrderReceivingGuidanceActivity : PluginInterceptActivity(), IPVTrack {
    companion object {
        const val PAGE_NAME = "order_receiving_guidance"
        const val TAG = "ORGA"

        const val ROUND_ID = "ROUND_ID"
        const val IS_EXTERNAL = "IS_EXTERNAL"
        const val PUSH_TIME = "PUSH_TIME"

        /**
         * Builds the launch Intent; onCreate reads back the same three keys, and a null roundId or
         * pushTime is stored as a null extra.
         */
        fun newInstance(
            context: Context,
            roundId: String?,
            isExternal: Boolean,
            pushTime: String?,
        ): Intent {
            return Intent(context, OrderReceivingGuidanceActivity::class.java).apply {
                putExtra(ROUND_ID, roundId)
                putExtra(IS_EXTERNAL, isExternal)
                putExtra(PUSH_TIME, pushTime)
            }
        }
    }

    /**
     * Markers currently drawn on the map, the selected one included; every redraw replaces its
     * contents with the new marker objects.
     */
    private val markerList: MutableList<IMapMarker> = mutableListOf()
    /**
     * Scratch list filled only inside onMapCameraChanged and then copied into markerList.
     */
    private val tempMarkerList: MutableList<IMapMarker> = mutableListOf()
    /**
     * The marker drawn in selected style, matched against other markers by id.
     */
    private var lastMarker: IMapMarker? = null
    private var adapter: AddressAdapter? = null
    private var mapView: IMapView? = null
    private lateinit var swipeBottomLayout: SwipeBottomLayout
    private lateinit var bottomLayout: BottomLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var mapContainer: FrameLayout
    private lateinit var backLayout: FrameLayout
    private lateinit var back: ImageView

    /**
     * Whether markers are drawn with titles; it flips only when the zoom crosses 14.
     */
    private var isShowMarkerTitle = false

    /**
     * The ViewModel is scoped to this activity and is created on first access, which is the
     * setRoundId call in onCreate.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(GuidanceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out under a transparent status bar. That is why getMapPadding adds
        // backLayout's top padding. From M on, the light flag also asks for dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_order_receiving_guidance)

        swipeBottomLayout = findViewById(R.id.swipe_layout)
        bottomLayout = findViewById(R.id.bottom_layout)
        // Retry switches to loading and reloads; the new result arrives through the same observers
        // registered below.
        bottomLayout.setRetryClick {
            bottomLayout.showLoading()
            viewModel.loadData()
        }
        recyclerView = findViewById(R.id.recycler_view)

        initRecyclerView()

        backLayout = findViewById(R.id.back_layout)
        back = findViewById(R.id.back)
        back.setOnClickListener {
            onBackPressed()
        }
        // The map is set up before loadData so that mapView is in place when the first response is
        // drawn.
        mapContainer = findViewById(R.id.map_container)
        // 初始化地图
        initMap(savedInstanceState)

        viewModel.setRoundId(intent?.getStringExtra(ROUND_ID))
        // A missing extra or a null intent both count as external.
        viewModel.updateIsExternal(intent?.getBooleanExtra(IS_EXTERNAL, true) ?: true)
        viewModel.setPushTime(intent?.getStringExtra(PUSH_TIME))

        viewModel.response.observe(this, object : Observer<GuidanceResponse?> {
            override fun onChanged(response: GuidanceResponse?) {
                Ymmlog.i(TAG, "Observer GuidanceResponse:$response")
                // An expired response without its own description falls back to the default tip.
                if (response?.data?.isExpire == true) {
                    onExpire(response?.data?.expireDesc ?: "当前货源雷达已失效")
                } else {
                    val list = response?.data?.poiDetailDTOList
                    // A null or empty list is handled like an expired round; return skips filling
                    // the list and the map.
                    if (list.isNullOrEmpty()) {
                        onExpire("当前货源雷达已失效")
                        return
                    }
                    adapter?.setList(list)
                    swipeBottomLayout.updateTop()
                    bottomLayout.showAddress()
                    // 地图上展示
                    showMapMarker(list)
                }
            }
        })
        viewModel.responseResult.observe(this, object : Observer<Boolean?> {
            override fun onChanged(result: Boolean?) {
                Ymmlog.i(TAG, "Observer responseResult:$result")
                // Only an explicit false shows retry; true or null leaves the bottom layout as it
                // is.
                if (result == false) {
                    bottomLayout.showRetry()
                }
            }
        })

        // Loading starts only after both observers are attached.
        viewModel.loadData()

    }

    override fun getModuleInfo(): TrackerModuleInfo = ModuleHelper.MODULE_INFO

    override fun getPageAlias() = PAGE_NAME

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // mapView is null when no map service is available, and each forwarded call is then
        // skipped.
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    /**
     * Shows the tip in a toast on the application context with a styled TextView as its centred
     * view, then calls onBackPressed to leave the page.
     */
    private fun onExpire(tip: String) {
        val toastText = TextView(this).apply {
            textSize = 14f
            setTextColor(Color.parseColor("#ffffff"))
            background = GradientDrawable().apply {
                cornerRadius = DensityUtil.dip2px(context, 4f).toFloat()
                setColor(Color.parseColor("#cc41485D"))
            }
            setPadding(
                DensityUtil.dip2px(context, 14f),
                DensityUtil.dip2px(context, 10f),
                DensityUtil.dip2px(context, 14f),
                DensityUtil.dip2px(context, 10f)
            )
        }
        toastText.text = tip

        Toast.makeText(ContextUtil.get(), "", Toast.LENGTH_SHORT).apply {
            view = toastText
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
        onBackPressed()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(LineDivider())
        adapter = AddressAdapter()
        recyclerView.adapter = adapter
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // The map view comes from the IMapService implementation found through ApiManager, tagged
        // with this module and page name.
        mapView = ApiManager.getImpl(IMapService::class.java)?.getMapView(
            this,
            MBBizModel().apply {
                setModuleName(ModuleHelper.MODULE_NAME)
                setPageName(PAGE_NAME)
            }
        )
        mapView?.onCreate(savedInstanceState)
        // The provider's own view is placed in the layout container; without this step nothing is
        // shown.
        mapView?.getMapView()?.let { mapContainer.addView(it) }
        mapView?.setOnMarkerClickListener(markerClickListener)
        mapView?.setOnCameraChangeListener(mapCameraChangeListener)
        mapView?.setOnMapTouchListener(mapTouchListener)
    }

    private fun showMapMarker(list: List<AddressDetail>?) {
        // A null list skips drawing and only logs the current markers.
        var addedMarkers: MutableList<IMapMarker>? = null
        if (list != null) {
            val optionList: MutableList<MBMarkerOptions> = mutableListOf()
            val pointList: MutableList<MBLatLng> = mutableListOf()
            list.forEach {
                // A detail missing lat or lon gets 0.0 in that coordinate.
                val latLng = MBLatLng(it.lat ?: 0.0, it.lon ?: 0.0)
                pointList.add(latLng)
                val option = MBMarkerOptions.build()
                    .mbLatLng(latLng)
                // Options are inserted at index 0, so optionList is in reverse order from the
                // list, while pointList keeps list order. For details A, B and C the options run
                // C, B, A.
                optionList.add(0, option.view(MapMarkerView(this).apply {
                    setTitle(it.poi)
                }))
            }
            addedMarkers = mapView?.addMarkers(optionList, this, false)
            // markerList is replaced only when addMarkers returns a list; otherwise the previous
            // entries stay.
            if (addedMarkers != null) {
                this.markerList.clear()
                this.markerList.addAll(addedMarkers)
            }

            val padding = getMapPadding()
            // The camera is fitted to every point, inset by the padding; arguments go left, right,
            // top, bottom.
            mapView?.newLatLngBoundsRect(padding.left, padding.right, padding.top, padding.bottom, pointList)
        }

        printMarkerList()
    }

    /**
     * Redraws every marker with titles shown or hidden by making a new marker and removing the old
     * one.
     */
    private fun onMapCameraChanged(isNeedShowTitle: Boolean) {
        Ymmlog.i(TAG, "onMapCameraChanged:$isNeedShowTitle,lastMarker id:${lastMarker?.id}")
        // 当前选中点 不需要修改，直接移除
        this.lastMarker?.let {
            // The selected marker is taken out of markerList first, so the loop below draws it
            // only once, unselected, and the selected-style redraw follows.
            removeMarkerFromList(it)
        }
        tempMarkerList.clear()

        markerList.forEach { marker ->
            mapView?.addMarker(
                viewModel.getMarkerOption(marker.position, this@OrderReceivingGuidanceActivity, false, isNeedShowTitle),
                this@OrderReceivingGuidanceActivity
            )?.let {
                tempMarkerList.add(it)
            }
            // The old marker is removed even when addMarker returns null, and in that case it is
            // left out of the rebuilt list.
            marker.remove()
        }

        this.lastMarker?.let { marker ->
            mapView?.addMarker(
                viewModel.getMarkerOption(marker.position, this@OrderReceivingGuidanceActivity, true, isNeedShowTitle),
                this@OrderReceivingGuidanceActivity
            )?.let {
                // lastMarker now points at the new selected marker, so later id comparisons use
                // it.
                this.lastMarker = it
                tempMarkerList.add(it)
            }
            marker.remove()
        }

        // markerList ends up holding only the new marker objects.
        this.markerList.clear()
        this.markerList.addAll(tempMarkerList)

        printMarkerList()
    }

    private fun printMarkerList() {
        this.markerList.forEach {
            Log.d(TAG, "printMarkerList: ${it.id} hashCode:${it.hashCode()}")
        }
    }

    private fun getMapPadding(): Rect {
        val padding = Rect()
        // The side insets are fixed at 80dp each.
        padding.left = DensityUtil.dip2px(this, 80f)
        padding.right = DensityUtil.dip2px(this, 80f)
        // Top padding adds backLayout's own top padding to 60dp. With a 3x density and a 30px
        // inset, that is 180 + 30 = 210px.
        padding.top = DensityUtil.dip2px(this, 60f) + backLayout.paddingTop
        // The bottom inset depends on the swipe layout's state and on backLayout's top padding.
        padding.bottom = swipeBottomLayout.getMapPaddingBottom(backLayout.paddingTop)
        Log.d(
            TAG,
            "getMapPadding: $padding,paddingTop:${backLayout.paddingTop},paddingBottom:${backLayout.paddingBottom}"
        )
        return padding
    }

    /**
     * Returns false for a null marker or one already selected, and true after the selection moves.
     */
    private fun onMarkerClick(clickedMarker: IMapMarker?): Boolean {
        Ymmlog.i(TAG, "onMarkerClick: id:${clickedMarker?.id} lastMarker id:${lastMarker?.id}")
        if (clickedMarker != null) {
            // 当前已经是选中状态，不做处理
            if (clickedMarker.id != null && clickedMarker.id == lastMarker?.id) {
                Ymmlog.i(TAG, "onMarkerClick: same marker")
                return false
            }
            // 之前的点从选中状态改为正常状态
            lastMarker?.let { marker ->
                mapView?.addMarker(
                    viewModel.getMarkerOption(marker.position, this@OrderReceivingGuidanceActivity, false, isShowMarkerTitle),
                    this@OrderReceivingGuidanceActivity
                )?.let {
                    // The old selection is swapped for an unselected copy in markerList only if
                    // addMarker returned one; the old marker is removed from the map either way.
                    removeMarkerFromList(marker)
                    markerList.add(it)
                }
                marker.remove()
            }
            // 选中当前点
            lastMarker = mapView?.addMarker(
                viewModel.getMarkerOption(clickedMarker.position, this@OrderReceivingGuidanceActivity, true, isShowMarkerTitle),
                this@OrderReceivingGuidanceActivity
            )
            clickedMarker.remove()
            removeMarkerFromList(clickedMarker)
            lastMarker?.let { markerList.add(it) }
            printMarkerList()
            return true
        }
        return false
    }

    /**
     * Matches by id, so a marker with a null id is never removed, and only the first match is
     * removed.
     */
    private fun removeMarkerFromList(marker: IMapMarker) {
        markerList.find { it.id != null && it.id == marker.id }?.let {
            markerList.remove(it)
        }
    }

    private val markerClickListener = object : IMapView.OnMarkerClickListener {
        override fun onMarkerClick(marker: IMapMarker?): Boolean {
            return this@OrderReceivingGuidanceActivity.onMarkerClick(marker)
        }
    }

    private val mapTouchListener = object : IMapView.OnMapTouchListener {
        override fun onTouch(event: MotionEvent?) {
            // Any touch on the map is passed to the swipe layout, whatever the event.
            swipeBottomLayout.onMapViewTouch()
        }

    }

    private val mapCameraChangeListener = object : IMapView.OnCameraChangeListener {
        override fun onCameraChangeFinish(cameraPosition: MBCameraPosition?) {
            Ymmlog.i(TAG, "onCameraChangeFinish:${cameraPosition?.zoom}")
        }

        override fun onCameraChange(cameraPosition: MBCameraPosition?) {
            // Markers are redrawn only when the zoom crosses 14. Going from 13.5 to 14.2 with
            // titles hidden sets the flag and redraws; moving on to 15 changes nothing. A null
            // position counts as zoom 0.
            if ((cameraPosition?.zoom ?: 0F) >= 14 && !isShowMarkerTitle) {
                isShowMarkerTitle = true
                onMapCameraChanged(isShowMarkerTitle)
            } else if ((cameraPosition?.zoom ?: 0F) < 14 && isShowMarkerTitle) {
                isShowMarkerTitle = false
                onMapCameraChanged(isShowMarkerTitle)
            }
        }
    }
}
