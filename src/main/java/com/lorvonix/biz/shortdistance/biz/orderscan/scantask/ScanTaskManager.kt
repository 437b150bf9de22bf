package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import android.os.Handler
import android.os.Looper
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.RecyclerViewHelper
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal.GpsSignal
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal.TelephonySignal
import com.lorvonix.lib.schedulers.impl.MBSchedulers

/**
 * Runs the checks in a fixed order: network (item 0), notification (type 1), location (type 2),
 * then each remaining item from the server list. All list updates happen on the main thread.
 */
class ScanTaskManager(
    private val recyclerViewHelper: RecyclerViewHelper,
    private val scanResult: IScanTaskResult
) {

    companion object {
        /**
         * Delay before a check's result is shown. The location check uses 500 ms less, so 1000 ms.
         */
        const val DELAY_TIME = 1500L
    }

    /**
     * Action results can arrive off the main thread, for example the network action scheduled on
     * MBSchedulers.network(). They are reposted here before touching recyclerViewHelper.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val networkScanResult = object : ScanActionResult {
        override fun onResult(result: OrderScanItem) {
            onNetworkResult(result)
        }
    }
    private val commonScanResult = object : ScanActionResult {
        override fun onResult(result: OrderScanItem) {
            onCommonResult(result)
        }
    }
    /**
     * telephonySignal is read on each call, not at construction, so its later declaration does not
     * matter once construction has finished.
     */
    private val getSignalStrength = object : IGetSignalStrength {
        override fun isLowSignal(): Boolean {
            return telephonySignal.isLowSignal()
        }
    }
    private val getGpsSignalStrength = object : IGetSignalStrength {
        override fun isLowSignal(): Boolean {
            return gpsSignal.isLowSignal()
        }
    }

    private val networkScanAction = NetworkScanAction(networkScanResult, getSignalStrength)
    private val notificationAction = NotificationScanAction(commonScanResult)
    private val locationAction = LocationScanAction(commonScanResult, getGpsSignalStrength)
    private val telephonySignal = TelephonySignal()
    private val gpsSignal = GpsSignal()

    private val resultList = ArrayList<OrderScanItem>()
    /**
     * Set when the server list arrives. Together with needProcessFromServer it lets either side
     * arrive first and the chain still continue.
     */
    private var getResultFromSever = false

    /**
     * Set when the local checks finished before the server list arrived. onScanResultFromServer
     * then resumes the chain.
     */
    private var needProcessFromServer = false

    /**
     * Set in onDestroy: a network result that arrives later is dropped.
     */
    private var destroyed = false

    private val notificationCheck = Runnable {
        notificationAction.action()
    }
    private val locationCheck = Runnable {
        locationAction.action()
    }
    /**
     * Shows the server result matching the next waiting item's type. If none matches, the item is
     * shown with status 2 and resultCode 0. It then moves on to the next item.
     */
    private val serverCheck = Runnable {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        val resultItem = resultList.firstOrNull {
            it.type == nextItem.type
        }
        if (resultItem == null) {
            nextItem.apply {
                status = 2
                resultCode = 0
            }
            recyclerViewHelper.onScanResult(nextItem)
        } else {
            recyclerViewHelper.onScanResult(resultItem)
        }
        scanTaskFromServer()
    }
    /**
     * Marks the next item as failed (resultCode 2), then repeats through showFailFromServer until
     * no item is left without status 2.
     */
    private val serverErrorCheck = Runnable {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        nextItem.apply {
            status = 2
            resultCode = 2
            resultHint = "检测失败，请稍后重新检测"
        }
        recyclerViewHelper.onScanResult(nextItem)
        showFailFromServer()
    }

    fun init() {
        telephonySignal.init()
        gpsSignal.init()
    }

    fun onResume() {
        telephonySignal.startListen()
        gpsSignal.startListen()
    }

    fun onStop() {
        telephonySignal.stopListen()
        gpsSignal.stopListen()
    }

    /**
     * Drops pending delayed checks, and the network check still running, so none fires after
     * destroy.
     */
    fun onDestroy() {
        destroyed = true
        handler.removeCallbacks(notificationCheck)
        handler.removeCallbacks(locationCheck)
        handler.removeCallbacks(serverCheck)
        handler.removeCallbacks(serverErrorCheck)
    }

    /**
     * Clears the handshake flags so a previous scan's state cannot resume this chain. GPS
     * listening starts now so the satellite count is current by the location step.
     */
    fun startScan() {
        getResultFromSever = false
        needProcessFromServer = false
        gpsSignal.startListen()
        recyclerViewHelper.reset()
        recyclerViewHelper.onItemCheck(0)
        MBSchedulers.network().schedule(networkScanAction)
    }

    /**
     * The list is kept for the remaining item checks. An empty list sends every remaining item
     * down the failure path.
     */
    fun onScanResultFromServer(list: List<OrderScanItem>) {
        getResultFromSever = true
        resultList.clear()
        resultList.addAll(list)
        if (needProcessFromServer) {
            if (resultList.size > 0) {
                scanTaskFromServer()
            } else {
                showFailFromServer()
            }
        }
    }

    private fun doNotificationScan() {
        recyclerViewHelper.onItemCheck(1)
        handler.postDelayed(notificationCheck, DELAY_TIME)
    }

    private fun doLocationScan() {
        recyclerViewHelper.onItemCheck(2)
        handler.postDelayed(locationCheck, DELAY_TIME - 500L)
    }

    private fun onNetworkResult(result: OrderScanItem) {
        // A non-zero resultCode continues with the notification check. Zero ends the scan here.
        val runnable = runnable@{
            if (destroyed) return@runnable
            if (result.resultCode != 0) {
                doNotificationScan()
            } else {
                scanResult.onComplete()
            }
            recyclerViewHelper.onNetworkScanResult(result)
        }
        handler.post(runnable)
    }

    private fun onCommonResult(result: OrderScanItem) {
        val runnable = {
            recyclerViewHelper.onScanResult(result)
            when (result.type) {
                1 -> {
                    doLocationScan()
                }
                2 -> {
                    scanTaskFromServer()
                }
                else -> {
                }
            }
        }
        handler.post(runnable)
    }

    private fun scanTaskFromServer() {
        val item = recyclerViewHelper.getNextWaitCheckItem()
        // Type 0 from getNextWaitCheckItem means no item is waiting.
        if (item.type == 0) {
            scanResult.onComplete()
            return
        }
        val starRunnable = {
            recyclerViewHelper.onItemCheck(item.type)
        }
        handler.post(starRunnable)
        if (getResultFromSever) {
            if (resultList.size > 0) {
                handler.postDelayed(serverCheck, DELAY_TIME)
            } else {
                showFailFromServer()
            }
        } else {
            // Processing is deferred until onScanResultFromServer.
            needProcessFromServer = true
        }
    }

    private fun showFailFromServer() {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        // Status 2 means the item already has a result, so the scan is complete.
        if (nextItem.status != 2) {
            recyclerViewHelper.onItemCheck(nextItem.type)
            handler.postDelayed(serverErrorCheck, DELAY_TIME)
        } else {
            scanResult.onComplete()
        }
    }
}
