/*
 * Checks network connectivity and quality and reports one OrderScanItem of type network to the
 * listener. action first calls networkIsConnected, which resets the Wi-Fi, mobile and subtype
 * fields and fills them from every network the ConnectivityManager lists. The later branches read
 * those fields, so that call must come first. When the device is connected, the calling thread is
 * blocked for 1500 ms before the result is sent. Wi-Fi passes outright, and mobile passes only on
 * LTE or subtype 20 with good signal. Low signal on those subtypes gives a notice, and any other
 * subtype fails with a jump.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.Log
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_FAIL
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_NOTIFICATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_PASS
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_RESULT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NETWORK
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.schedulers.impl.Action
import java.util.concurrent.TimeUnit

/**
 * 检查网络信号强度
 */
class NetworkScanAction(
    private val listener: ScanActionResult,

    private val getStrengthLevel: IGetSignalStrength
) : Action() {
    private val TAG = "NetworkCheckTask"

    /**
     * Set only by networkIsConnected; it is true if any listed Wi-Fi network is connected.
     */
    private var isWifiConn: Boolean = false
    private var isMobileConn: Boolean = false
    /**
     * Subtype of the last mobile network listed, which action's when reads.
     */
    private var networkSubtype: Int = 0

    private var manager: ConnectivityManager? = null
    override fun action() {
        //检查网络是否开启
        if (!networkIsConnected()) {
            // Nothing is connected, so the scan fails and asks for a jump to repair.
            listener.onResult(
                OrderScanItem(
                    type = TYPE_NETWORK,
                    name = "",
                    resultHint = "10001",
                    status = STATUS_RESULT,
                    resultCode = RESULT_FAIL,
                    needJump = true
                )
            )
            return
        }
        //检查信号强度
        TimeUnit.MILLISECONDS.sleep(1500)
        //若是wifi 直接通过
        if (isWifiConn) {

            // Wi-Fi wins even when a mobile network is also connected, so the subtype is never
            // looked at here.
            listener.onResult(
                OrderScanItem(
                    type = TYPE_NETWORK,
                    name = "",
                    resultHint = "",
                    status = STATUS_RESULT,
                    resultCode = RESULT_PASS
                )
            )
            return
        }
        Log.d(TAG, "run: getTelephonyType $networkSubtype")
        //3G网络 直接提示网络不佳
        when (networkSubtype) {
            // Only these two subtypes get a signal check. For example, LTE with low signal gives
            // the notice item, and LTE with good signal passes.
            TelephonyManager.NETWORK_TYPE_LTE,//4G
            NETWORK_TYPE_NR -> {//5G
                //根据信号强度提示
                if (getStrengthLevel.isLowSignal()) {
                    listener.onResult(
                        OrderScanItem(
                            type = TYPE_NETWORK,
                            name = "",
                            resultHint = "10003",
                            status = STATUS_RESULT,
                            resultCode = RESULT_NOTIFICATION
                        )
                    )
                    return
                }
                listener.onResult(
                    OrderScanItem(
                        type = TYPE_NETWORK,
                        name = "",
                        resultHint = "",
                        status = STATUS_RESULT,
                        resultCode = RESULT_PASS
                    )
                )
                return
            }
            else -> {
                // Any other subtype, unknown included, fails with a jump.
                listener.onResult(
                    OrderScanItem(
                        type = TYPE_NETWORK,
                        name = "",
                        resultHint = "10002",
                        status = STATUS_RESULT,
                        resultCode = RESULT_FAIL,
                        needJump = true
                    )
                )
            }
        }
    }

    // 5G网络id
    private val NETWORK_TYPE_NR: Int = 20

    private fun networkIsConnected(): Boolean {

        // If the application or the service is missing, manager stays null, the run block is
        // skipped and the check reports not connected.
        manager = ContextUtil.getApplication()?.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as? ConnectivityManager
        // These fields are reset on each call so the state of a previous scan does not carry over.
        isWifiConn = false
        isMobileConn = false
        networkSubtype = TelephonyManager.NETWORK_TYPE_UNKNOWN
        manager?.run {
            // A null network list likewise leaves every flag false.
            val networks = this.allNetworks ?: return@run
            for (network in networks) {
                // A network lost since allNetworks was read has no info and is passed over.
                val networkInfo = manager?.getNetworkInfo(network) ?: continue
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    isWifiConn = isWifiConn or networkInfo.isConnected
                }
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConn = isMobileConn or networkInfo.isConnected
                    // Every mobile network overwrites this, connected or not, so the last one
                    // listed decides the subtype.
                    networkSubtype = networkInfo.subtype
                    Log.d(
                        TAG,
                        "networkIsConnected: isConnected ${networkInfo.isConnected}, subtype $networkSubtype"
                    )

                }
            }
        }
        // Either transport being connected is enough.
        return isWifiConn || isMobileConn
    }
}
