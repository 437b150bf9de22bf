/*
 * Checks location readiness in three ordered steps and reports one OrderScanItem of type location
 * to the listener. First the GPS or network provider must be on, then the fine location permission
 * must be granted. The first step that fails ends the scan with a failing item that asks for a
 * jump to repair, tagged by checkCode 1 or 2. Only when both steps pass does it schedule a second
 * action on the network scheduler, which reads the signal level 1500 ms later. On that path action
 * returns before the listener is called, and the call comes from another thread.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_FAIL
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_NOTIFICATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_PASS
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_RESULT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_LOCATION
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.schedulers.impl.Action
import com.lorvonix.lib.schedulers.impl.MBSchedulers
import java.util.concurrent.TimeUnit

/**
 * 检查本地是否有定位权限
 */
class LocationScanAction(
    private val listener: ScanActionResult,
    private val getSignalLevel: IGetSignalStrength
) :
    Action() {

    val TAG: String = "LocationCheckTask"
    override fun action() {

        val enable = isLocationProviderEnabled()
        Log.d(TAG, "run: isLocationProviderEnabled $enable")
        //判断定位开关是否打开
        if (!enable) {
            // Provider off: checkCode 1 lets the caller tell this case apart from the permission
            // failure below.
            listener.onResult(
                OrderScanItem(
                    type = TYPE_LOCATION,
                    name = "",
                    resultHint = "30001",
                    status = STATUS_RESULT,
                    resultCode = RESULT_FAIL,
                    needJump = true,
                    checkCode = 1
                )
            )
            return
        }
        //判断app定位权限是否打开
        if (ActivityCompat.checkSelfPermission(
                ContextUtil.getApplication()!!, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission missing: checkCode 2, again with needJump so the item can lead to a
            // repair.
            listener.onResult(
                OrderScanItem(
                    type = TYPE_LOCATION,
                    name = "",
                    resultHint = "30002",
                    status = STATUS_RESULT,
                    resultCode = RESULT_FAIL,
                    needJump = true,
                    checkCode = 2
                )
            )
            return
        }
        //延迟后根据信号强度返回结果
        MBSchedulers.network().schedule(object : Action() {
            override fun action() {
                // Read once, so the hint and the code agree.
                val lowSignal = getSignalLevel.isLowSignal()
                // Low signal gives a notice rather than a failure, so the location item is not
                // failed and asks for no jump.
                listener.onResult(
                    OrderScanItem(
                        type = TYPE_LOCATION,
                        name = "",
                        resultHint = if (lowSignal) "30003" else "",
                        status = STATUS_RESULT,
                        resultCode = if (lowSignal) RESULT_NOTIFICATION else RESULT_PASS
                    )
                )
            }
        }, 1500, TimeUnit.MILLISECONDS)
    }

    /**
     * Returns false when no application or LocationManager can be had. Otherwise either provider
     * is enough: for example, GPS off with the network provider on passes.
     */
    private fun isLocationProviderEnabled(): Boolean {
        //1.获取位置管理器
        val locationManager = ContextUtil.getApplication()?.getSystemService(
            Context.LOCATION_SERVICE
        ) as? LocationManager ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

}
