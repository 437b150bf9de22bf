/*
 * Runs an order check screen: it loads the check item list through RecyclerViewHelper, then runs
 * ScanTaskManager and asks the server for check results for the current city. Results are turned
 * into OrderScanItem objects and passed to ScanTaskManager, which calls back through
 * IScanTaskResult when done, switching the UI to its finished state. A user without a stored
 * authorization must press the start button, which first goes through PrivacyAuthService; a status
 * of 1 is cached in user storage so later visits start on their own. Lifecycle events are
 * forwarded to ScanTaskManager, and exit transitions come from the host context's resources.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import com.mb.lib.network.core.BizSafeCallback
import com.mb.lib.network.error.ErrorInfo
import com.mb.lib.network.response.BizObjResponse
import com.wlqq.phantom.communication.PhantomUtils
import com.xiwei.ymm.widget.statusview.LoadingViewProvider
import com.xiwei.ymm.widget.statusview.StatusView
import com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview.IGetScanItemList
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.orderscan.model.CheckResponse
import com.lorvonix.biz.shortdistance.biz.orderscan.model.QueryCheckReq
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.RecyclerViewHelper
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.IScanTaskResult
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.ScanTaskManager
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.biz.shortdistance.util.PlaceHolderUtil
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.commonbusiness.ymmbase.YmmCompatActivity
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.loader.ImageLoader
import com.lorvonix.lib.location.service.LocationService
import com.lorvonix.lib.location.service.OnLocationResultListener
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.place.service.PlaceService
import com.lorvonix.lib.privacy.service.PrivacyAuthService
import com.lorvonix.lib.privacy.service.PrivacyCallBack
import com.lorvonix.lib.tracker.service.pub.IPVTrack
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo
import com.lorvonix.lib.widget.placeholder.MBPlaceholderView

class OrderScanActivity : YmmCompatActivity(), IPVTrack {
    companion object {
        const val PAGE_NAME = "Order_detection"

        @JvmStatic
        fun buildIntent(context: Context?): Intent {
            return Intent(context, OrderScanActivity::class.java)
        }
    }

    private val TAG = "OrderScan"
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var statusView: StatusView
    private var scanAnimation: AnimationDrawable? = null

    /**
     * authCode names the privacy item checked in doScanWithPrivacy; authCodeKey and authCodeValue
     * form the user storage entry that onCreate compares against to set hasAuthed.
     */
    private val authCode = 243
    private val authCodeKey = "authCode_241"
    private val authCodeValue = "1"

    private var hasAuthed = false //是否已经授权过

    /**
     * Resource ids resolved by initAnimResource; getIdentifier yields 0 for a missing name, so
     * finish and onBackPressed override the transition only when both ids are positive.
     */
    private var enterAnim = 0
    private var exitAnim = 0

    private var mPlaceHolderView: MBPlaceholderView? = null

    /**
     * ScanTaskManager calls onComplete when its task ends, which moves the screen into the
     * finished state through scanEnd.
     */
    private val scanResult: IScanTaskResult = object : IScanTaskResult {
        override fun onComplete() {
            scanEnd()
        }
    }

    private lateinit var recyclerViewHelper: RecyclerViewHelper

    private lateinit var scanTaskManager: ScanTaskManager

    /**
     * Order matters here: recyclerViewHelper must exist before ScanTaskManager, which takes it,
     * and both must be set before the list request near the end, since its callback may call
     * startScan.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortdistance_scan)
        // The refresh listener reads recyclerViewHelper only when clicked, so it is safe to attach
        // it before that lateinit field is assigned below.
        mPlaceHolderView = addPlaceHolderView(findViewById(R.id.modify_layout))

        // 先取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.color_ff0127f3)

        ImageLoader.with(this)
                .load("https://images.example/file/operation/e1ea8cde-8ad4-4a7f-a150-ee00cee0e81b.png")
                .into(findViewById<ImageView>(R.id.scan_cricle))

        nestedScrollView = findViewById(R.id.order_scan_nested_scroll_view)
        // The loading view is shown and hidden under the "status_loading" key by showLoading,
        // showData and showEmpty.
        statusView = StatusView.Builder()
                .addProvider(LoadingViewProvider())
                .build(findViewById(R.id.order_scan_content_frame_layout))

        //init scan list recycle view
        recyclerViewHelper = RecyclerViewHelper(this, getScanItemList, findViewById(R.id.order_scan_recycler_view), findViewById(R.id.order_scan_nested_scroll_view))
        recyclerViewHelper.init()
        scanTaskManager = ScanTaskManager(recyclerViewHelper, scanResult)
        scanTaskManager.init()


        //如果是隐私授权过的设置为已经授权
        hasAuthed = authCodeValue == ModuleHelper.getUserStorage().get(authCodeKey, String::class.java)
        // An authorized user sees the animation at once, but the scan itself starts only after the
        // item list loads in getScanItemList.
        if (hasAuthed) {
            //开始检测动画
            startScanAnimation()
        } else {
            initScan()
        }

        //返回
        findViewById<ImageView>(R.id.scan_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.scan_end).setOnClickListener {
            //如果已经授权过就直接扫描，否则走网络隐私权限准入
            if (hasAuthed) {
                doScan()
            } else {
                doScanWithPrivacy()
            }
        }

        // The loading state stays until getScanItemList calls showData or showEmpty.
        showLoading()
        recyclerViewHelper.getCheckListItemFromServer()

        initAnimResource()
    }

    override fun onResume() {
        super.onResume()
        scanTaskManager.onResume()
    }

    override fun onStop() {
        super.onStop()
        scanTaskManager.onStop()
    }

    override fun getModuleInfo(): TrackerModuleInfo? {
        return ModuleHelper.MODULE_INFO
    }

    /**
     * The manager's task and the location lookup start together; the server result reached through
     * locate is later handed to the same manager.
     */
    fun startScan() {
        scanTaskManager.startScan()
        locate(this)
    }

    /**
     * On success the list is shown and, for an authorized user, the scan starts on its own;
     * otherwise it waits for the button. A failed load shows the placeholder with no message, and
     * an error shows the given message.
     */
    private val getScanItemList: IGetScanItemList = object : IGetScanItemList {
        override fun onGetSCanItemList(success: Boolean) {
            if (success) {
                initData()
                showData()
                if (hasAuthed) {
                    startScan()
                }
            } else {
                showEmpty("")
            }
        }

        override fun onError(message: String) {
            showEmpty(message)
        }
    }

    /**
     * A null context makes the permission result null, which is not PERMISSION_GRANTED, so it
     * counts as no permission. Every path ends in getScanStatus; without permission or a
     * successful fix the request carries a null cityCode.
     */
    fun locate(context: Context?) {
        var noLocationPermission = false
        val checkSelfPermissionResult = context?.let {
            ActivityCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (checkSelfPermissionResult != PackageManager.PERMISSION_GRANTED) {
            noLocationPermission = true
        }
        if (noLocationPermission) {//没有定位权限
            val scanStatusReq = QueryCheckReq()
            scanStatusReq.cityCode = null
            scanStatusReq.driverId = ApiManager.getImpl(AccountService::class.java).userId
            getScanStatus(scanStatusReq)
        } else {
            val locationService = ApiManager.getImpl(LocationService::class.java)
            locationService.locationManager.locateOnce(context,
                    OnLocationResultListener { info ->
                        //定位结果回调
                        if (info.isSuccess) {
                            getPoiInfoByLatLng(info.province, info.city)
                        } else {
                            val scanStatusReq = QueryCheckReq()
                            scanStatusReq.cityCode = null
                            scanStatusReq.driverId = ApiManager.getImpl(AccountService::class.java).userId
                            getScanStatus(scanStatusReq)
                        }
                    }
            )
        }
    }

    /**
     * 定位成功，转换成城市编码
     */
    fun getPoiInfoByLatLng(province: String?, city: String?) {
        Ymmlog.i(TAG, "getPoiInfoByLatLng,province:$province,city:$city")
        val placeService = ApiManager.getImpl(PlaceService::class.java)
        val data = placeService.getPlaceByStr(province, city, null)
        if (data.isValid) {
            val scanStatusReq = QueryCheckReq()
            scanStatusReq.cityCode = data.code.toString()
            scanStatusReq.driverId = ApiManager.getImpl(AccountService::class.java).userId
            getScanStatus(scanStatusReq)
        } else {
            val scanStatusReq = QueryCheckReq()
            scanStatusReq.cityCode = null
            scanStatusReq.driverId = ApiManager.getImpl(AccountService::class.java).userId
            getScanStatus(scanStatusReq)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim)
        }
    }

    override fun finish() {
        super.finish()
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim)
        }
    }


    /**
     * The success path maps the list through onScanResultFromServer; on a network error the
     * manager gets an empty list so the scan can still complete.
     */
    private fun getScanStatus(scanInfo: QueryCheckReq) {
        ModuleHelper.getNetwork().getService(SDApi::class.java).getCheckInfo(scanInfo).enqueue(object : BizSafeCallback<BizObjResponse<List<CheckResponse>>>(this) {
            override fun onBizSuccess(data: BizObjResponse<List<CheckResponse>>?) {
                data?.run {
                    if (isSuccess()) {
                        //第一步：数据获取在这里
                        val dataList: List<CheckResponse>? = data.data
                        //第二步：把后端下发的内容处理成AdapterList来展示，入口是这里
                        onScanResultFromServer(dataList)
                    }
                }

            }

            // super.onError is called first so the base callback keeps its own error handling
            // before the empty result is forwarded.
            override fun onError(call: com.mb.lib.network.core.Call<BizObjResponse<List<CheckResponse>>>?, error: ErrorInfo?) {
                super.onError(call, error)
                scanTaskManager.onScanResultFromServer(ArrayList<OrderScanItem>())
            }
        })
    }

    fun initData() {

    }

    /**
     * Idle state: the button is visible with its start text, the animation image is hidden, and
     * any running frames are stopped.
     */
    fun initScan() {
        findViewById<TextView>(R.id.scan_end).text = "开始检测"
        findViewById<TextView>(R.id.scan_end).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.scan_aminal).setVisibility(View.GONE)
        findViewById<TextView>(R.id.scan_txt).text = "等待检测"
        // stop() is called only on a running animation; a null one means startScanAnimation never ran.
        if (scanAnimation != null && scanAnimation?.isRunning == true) {
            scanAnimation?.stop()
        }
    }

    /**
     * The cast needs R.drawable.animal to be an animation-list; each call replaces scanAnimation
     * with the drawable just set, which the stop checks later act on.
     */
    fun startScanAnimation() {
        findViewById<ImageView?>(R.id.scan_aminal)?.setImageResource(R.drawable.animal)
        scanAnimation = findViewById<ImageView?>(R.id.scan_aminal)?.drawable as AnimationDrawable
        scanAnimation?.start()
    }

    /**
     * Finished state reached from the scan result callback: the button reappears with the rerun
     * text so doScan or doScanWithPrivacy can run again.
     */
    fun scanEnd() {
        findViewById<TextView>(R.id.scan_end).text = "重新检测"
        findViewById<TextView>(R.id.scan_end).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.scan_aminal).setVisibility(View.GONE)
        findViewById<TextView>(R.id.scan_txt).text = "检测结束"
        if (scanAnimation != null && scanAnimation?.isRunning == true) {
            scanAnimation?.stop()
        }
    }

    /**
     * The manager is told first, then the animation is stopped so no frame callbacks run after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanTaskManager.onDestroy()
        if (scanAnimation != null && scanAnimation?.isRunning == true) {
            scanAnimation?.stop()
        }
    }

    /**
     * Running state: the button is hidden until scanEnd shows it again, and each press records a
     * "retest" tap event on this page.
     */
    private fun doScan() {
        Ymmlog.i(TAG, "doScanWithPrivacy")
        findViewById<TextView>(R.id.scan_end).visibility = View.GONE
        findViewById<ImageView>(R.id.scan_aminal).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scan_txt).text = "检测中..."
        startScanAnimation()
        startScan()

        ModuleHelper.getTracker()
                .tap(PAGE_NAME, "retest")
                .region("retest")
                .track()

    }

    /**
     * 开始检测：先做隐私授权检查，授权成功或检查失败后开始检测
     */
    private fun doScanWithPrivacy() {
        Ymmlog.i(TAG, "doScanWithPrivacy")
        val authService: PrivacyAuthService = ApiManager.getImpl(PrivacyAuthService::class.java)
        authService.privacyCheckAuthItemInfo(this, authCode, true, true, object : PrivacyCallBack {
            override fun onFailed(isShowed: Boolean, failReason: PrivacyCallBack.FailReason?) {
                Ymmlog.i(TAG, "doScanWithPrivacy privacyCheckAuthItemInfo onFailed isShowed:$isShowed,failReason:$failReason")
                doScan()
            }

            override fun onSuccess(isShowed: Boolean, status: Int) {
                Ymmlog.i(TAG, "doScanWithPrivacy privacyCheckAuthItemInfo onSuccess isShowed:$isShowed,status:$status")
                if (status == 1) {
                    //表示已经授权过了，那么需要缓存起来
                    ModuleHelper.getUserStorage().put(authCodeKey, authCodeValue)
                    hasAuthed = true
                    doScan()
                }
            }

        })

    }

    override fun getPageAlias(): String? {
        return PAGE_NAME
    }

    /**
     * The ids are looked up by name in the host context's resources and package, not this
     * module's, so they resolve to 0 when the host has no such animation.
     */
    private fun initAnimResource() {
        val hostContext = PhantomUtils.getHostContext(this)
        val resources = hostContext.resources
        val packageName = PhantomUtils.getHostContext(this).packageName
        enterAnim = resources.getIdentifier("cargo_anim_slide_stay", "anim", packageName)
        exitAnim = resources.getIdentifier("cargo_anim_slide_out_right", "anim", packageName)
    }

    /**
     * 服务器返回的结果，根据本地的接入情况做处理
     */
    private fun onScanResultFromServer(scanResults: List<CheckResponse>?) {
        //客户端checkitem定义
        val checkItemList = ArrayList<OrderScanItem>()
        // A null server list forwards an empty list. Missing fields default to 0, "" or false, and
        // the fourth argument is always STATUS_RESULT.
        scanResults?.forEach { scanResultFromServer: CheckResponse ->
            //标准化业务列表
            val checkItem = OrderScanItem(scanResultFromServer.type ?: 0,
                    "",
                    scanResultFromServer.msgToShow ?: "",
                    OrderScanItem.STATUS_RESULT,
                    scanResultFromServer.passStatus ?: 0,
                    scanResultFromServer.needJump ?: false,
                    scanResultFromServer.linkUrl ?: "")
            checkItemList.add(checkItem)
        }

        scanTaskManager.onScanResultFromServer(checkItemList)
    }

    /**
     * The placeholder may be null; its refresh button puts the screen back into loading and
     * requests the item list again, which goes through getScanItemList.
     */
    private fun addPlaceHolderView(targetView: View): MBPlaceholderView? {
        val placeHolderView = PlaceHolderUtil.addHolderViewToParent(targetView, this)
        placeHolderView?.setOnRefreshClickListener(object : MBPlaceholderView.OnRefreshClickListener {
            override fun onRefresh(v: View?) {
                showLoading()
                recyclerViewHelper.getCheckListItemFromServer()
            }
        })
        return placeHolderView
    }

    /**
     * Shows the list: the loading view is hidden and the placeholder is removed from view.
     */
    private fun showData() {
        nestedScrollView.visibility = View.VISIBLE
        statusView.hide("status_loading")
        mPlaceHolderView?.visibility = View.GONE
    }

    /**
     * Keeps the scroll view visible under the loading view and hides any placeholder left from an
     * earlier failure.
     */
    private fun showLoading() {
        nestedScrollView.visibility = View.VISIBLE
        statusView.show("status_loading")
        mPlaceHolderView?.visibility = View.GONE
    }

    /**
     * Hides both the loading view and the list, leaving only the placeholder with the error
     * message, whose refresh button retries.
     */
    private fun showEmpty(errorMessage: String) {
        statusView.hide("status_loading")
        nestedScrollView.visibility = View.GONE
        PlaceHolderUtil.showError(this, mPlaceHolderView, errorMessage)
    }
}
