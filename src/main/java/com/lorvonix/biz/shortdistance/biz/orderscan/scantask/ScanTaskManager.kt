/*
 * Runs a fixed sequence of order-scan checks and shows each outcome through recyclerViewHelper.
 * The network check runs on a background scheduler. If it does not fail, a notification check
 * follows, then a location check, then each remaining waiting item is resolved from a
 * server-supplied result list. The server list can arrive before or after the local checks finish;
 * hasServerResult and needProcessFromServer let either order end in the same chain. Every UI step
 * is posted to the main-looper handler, and scanResult.onComplete is called once the chain ends or
 * the network check fails.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import android.os.Handler
import android.os.Looper
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_FAIL
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_NOTIFICATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_RESULT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_LOCATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NETWORK
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NOTIFICATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.RecyclerViewHelper
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal.GpsSignal
import com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal.TelephonySignal
import com.lorvonix.lib.schedulers.impl.MBSchedulers

class ScanTaskManager(
    private val recyclerViewHelper: RecyclerViewHelper,
    private val scanResult: IScanTaskResult
) {

    companion object {
        /**
         * Delay in milliseconds before a posted check runs; the location check uses 1500 - 500 =
         * 1000 ms.
         */
        const val DELAY_TIME = 1500L
    }

    /**
     * Result callbacks from the check actions are posted here, so recyclerViewHelper and the chain
     * state are only touched on the main thread.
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
     * telephonySignal is read only when isLowSignal is called, not when this object is built, so
     * it can be declared further down.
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

    /**
     * Latest server results; serverCheck looks up an entry here by item type, and
     * onScanResultFromServer replaces the whole list.
     */
    private val resultList = ArrayList<OrderScanItem>()
    /**
     * Tells scanTaskFromServer whether the server list has arrived yet; startScan clears it.
     */
    private var hasServerResult = false

    /**
     * Set when the local checks finish before the server list arrives, so onScanResultFromServer
     * knows it must resume the chain itself.
     */
    private var needProcessFromServer = false

    /**
     * Set in onDestroy: a network result that arrives later is dropped.
     */
    private var destroyed = false

    /**
     * The runnables are held as fields so onDestroy can cancel them by identity with
     * removeCallbacks.
     */
    private val notificationCheck = Runnable {
        notificationAction.action()
    }
    private val locationCheck = Runnable {
        locationAction.action()
    }
    /**
     * Shows the server result matching the next waiting item's type. If none matches, the item is
     * shown with STATUS_RESULT and RESULT_FAIL. It then moves on to the next item.
     */
    private val serverCheck = Runnable {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        val resultItem = resultList.firstOrNull {
            it.type == nextItem.type
        }
        if (resultItem == null) {
            nextItem.apply {
                status = STATUS_RESULT
                resultCode = RESULT_FAIL
            }
            recyclerViewHelper.onScanResult(nextItem)
        } else {
            recyclerViewHelper.onScanResult(resultItem)
        }
        scanTaskFromServer()
    }
    /**
     * Marks the next item as failed (RESULT_NOTIFICATION with a failure hint), then repeats through
     * showFailFromServer until no item is left without STATUS_RESULT.
     */
    private val serverErrorCheck = Runnable {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        nextItem.apply {
            status = STATUS_RESULT
            resultCode = RESULT_NOTIFICATION
            resultHint = "检测失败，请稍后重新检测"
        }
        recyclerViewHelper.onScanResult(nextItem)
        showFailFromServer()
    }

    /**
     * Must run before onResume or startScan, because the signal monitors' null-safe calls do
     * nothing until their system services are fetched here.
     */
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

    fun startScan() {
        hasServerResult = false
        needProcessFromServer = false
        // GpsSignal.startListen unregisters first, so calling it after onResume does not register
        // twice; it also clears the stored location.
        gpsSignal.startListen()
        recyclerViewHelper.reset()
        recyclerViewHelper.onItemCheck(TYPE_NETWORK)
        // The network check runs off the main thread, and its result comes back through
        // networkScanResult to onNetworkResult.
        MBSchedulers.network().schedule(networkScanAction)
    }

    /**
     * If the local chain is already waiting, this resumes it: a non-empty list resolves items one
     * by one, and an empty list marks every remaining item as failed.
     */
    fun onScanResultFromServer(list: List<OrderScanItem>) {
        hasServerResult = true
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
        recyclerViewHelper.onItemCheck(TYPE_NOTIFICATION)
        handler.postDelayed(notificationCheck, DELAY_TIME)
    }

    private fun doLocationScan() {
        recyclerViewHelper.onItemCheck(TYPE_LOCATION)
        handler.postDelayed(locationCheck, DELAY_TIME - 500L)
    }

    private fun onNetworkResult(result: OrderScanItem) {
        // Any resultCode but RESULT_FAIL continues with the notification check. RESULT_FAIL ends
        // the scan here.
        handler.post {
            if (destroyed) return@post
            if (result.resultCode != RESULT_FAIL) {
                doNotificationScan()
            } else {
                scanResult.onComplete()
            }
            recyclerViewHelper.onNetworkScanResult(result)
        }
    }

    /**
     * A notification result starts the location check, and a location result starts the
     * server-backed items; results of any other type only update the list.
     */
    private fun onCommonResult(result: OrderScanItem) {
        handler.post {
            recyclerViewHelper.onScanResult(result)
            when (result.type) {
                TYPE_NOTIFICATION -> {
                    doLocationScan()
                }
                TYPE_LOCATION -> {
                    scanTaskFromServer()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Resolves the next waiting item. It is called after the location result, after each
     * serverCheck, and from onScanResultFromServer, so it loops until no item is waiting.
     */
    private fun scanTaskFromServer() {
        val item = recyclerViewHelper.getNextWaitCheckItem()
        // TYPE_NETWORK from getNextWaitCheckItem means no item is waiting.
        if (item.type == TYPE_NETWORK) {
            scanResult.onComplete()
            return
        }
        // This step is posted so that the item's in-progress state is set on the main thread,
        // while its result is delayed 1500 ms.
        handler.post {
            recyclerViewHelper.onItemCheck(item.type)
        }
        if (hasServerResult) {
            if (resultList.size > 0) {
                handler.postDelayed(serverCheck, DELAY_TIME)
            } else {
                showFailFromServer()
            }
        } else {
            // Without the server list the chain pauses here, and onScanResultFromServer calls back
            // in once the list arrives.
            needProcessFromServer = true
        }
    }

    /**
     * Together with serverErrorCheck, this loops over the remaining items one by one. For example,
     * with two items waiting, the first is marked failed after 1.5 s, the second after 3 s, and
     * then onComplete is called.
     */
    private fun showFailFromServer() {
        val nextItem = recyclerViewHelper.getNextWaitCheckItem()
        // STATUS_RESULT means the item already has a result, so the scan is complete.
        if (nextItem.status != STATUS_RESULT) {
            recyclerViewHelper.onItemCheck(nextItem.type)
            handler.postDelayed(serverErrorCheck, DELAY_TIME)
        } else {
            scanResult.onComplete()
        }
    }
}
