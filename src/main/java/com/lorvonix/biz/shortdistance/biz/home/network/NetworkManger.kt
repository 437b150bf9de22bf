/*
 * Watches connectivity callbacks and reports a two-valued network status to the React Native
 * container. init must run before startMonitor, because the callback is registered through the
 * manager field that init fills. Every callback rescans all networks into Wi-Fi and mobile flags
 * and collapses them to status 1 (either connected) or 2 (neither). An event is sent only when
 * that status differs from lastStatus. Because lastStatus starts at 1, the first event goes out
 * only when connectivity is first found to be lost.
 */
package com.lorvonix.biz.shortdistance.biz.home.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.rnservice.IRNService
import com.lorvonix.lib.rnservice.event.ReactNativeEvent

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class NetworkManger {
    private var manager: ConnectivityManager? = null
    /**
     * Holds the subtype of the last mobile network scanned; it is only logged.
     */
    private var networkSubtype = 0
    private var isMobileConn = false
    private var isWifiConn = false
    /**
     * 1 means connected over Wi-Fi or mobile, 2 means neither.
     */
    private var lastStatus = 1
    private val networkCallback: ConnectivityManager.NetworkCallback = object :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Used only for the log line; any APN type other than 0 or 1 is treated as GPRS.
            val netWorkState = when (NetStateUtils.getAPNType(ShortDistanceContextUtil.getApplication())) {
                0 -> NetWorkState.NONE
                1 -> NetWorkState.WIFI
                else -> NetWorkState.GPRS
            }
            Ymmlog.d(TAG, "onAvailable: netWorkState:$netWorkState")
            onNetworkChanged()
        }

        // Capability updates can arrive many times per network, so repeats are absorbed by the
        // lastStatus check in onNetworkChanged.
        override fun onCapabilitiesChanged(
            network: Network?, networkCapabilities: NetworkCapabilities?
        ) {
            Ymmlog.d(TAG, "onCapabilitiesChanged")
            onNetworkChanged()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Ymmlog.d(TAG, "onLost: network:$network")
            onNetworkChanged()
        }
    }
    private var mTelephonyManager: TelephonyManager? = null

    fun init() {
        mTelephonyManager =
            ShortDistanceContextUtil.getApplication()?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        manager =
            ShortDistanceContextUtil.getApplication()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }

    fun startMonitor() {
        // From Android O the callback follows only the system default network. From Lollipop to N
        // it uses a request with the builder's default capabilities. Below Lollipop nothing is
        // registered, so no status events are sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.registerDefaultNetworkCallback(networkCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val request = NetworkRequest.Builder().build()
            manager?.registerNetworkCallback(request, networkCallback)
        }
    }

    fun stopMonitor() {
        manager?.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Wi-Fi and mobile both map to 1. Switching from Wi-Fi to mobile therefore sends nothing,
     * while losing both sends a single status 2 until a connection returns.
     */
    private fun onNetworkChanged() {
        // The return value is ignored; the branches below read the flags it sets.
        networkIsConnected()
        Ymmlog.i(TAG, "current isWifiConn:" + isWifiConn + ",isMobileConn:" + isMobileConn + ",lastStatus:" + lastStatus)
        if (isWifiConn) {
            if (lastStatus != 1) {
                lastStatus = 1
                sendNetworkStatus()
            }
        } else if (isMobileConn) {
            if (lastStatus != 1) {
                lastStatus = 1
                sendNetworkStatus()
            }
        } else {
            if (lastStatus != 2) {
                lastStatus = 2
                sendNetworkStatus()
            }
        }
    }

    private fun sendNetworkStatus() {
        // The payload is, for example, {"netStatus":2}.
        val params = JSONObject()
        params.put("netStatus", lastStatus)
        val paramsStr = params.toString()
        Ymmlog.i(TAG, "AppNetStatusNotificationName params:$paramsStr")
        // Exceptions from the React Native service are caught and printed, so a failed send leaves
        // the callback running.
        try {
            ApiManager.getImpl(
                IRNService::class.java
            )?.sendEventToContainer(
                ReactNativeEvent(
                    "sdcargo",
                    "AppNetStatusNotificationName",
                    paramsStr
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flags are reset and then OR-ed across all networks, so a single connected Wi-Fi network
     * among several is enough. The fixed 500 ms sleep blocks the calling thread on every callback.
     */
    private fun networkIsConnected(): Boolean {
        isWifiConn = false
        isMobileConn = false
        manager?.allNetworks?.forEach {
            manager?.getNetworkInfo(it)?.run {
                if (type == ConnectivityManager.TYPE_WIFI) {
                    isWifiConn = isWifiConn or isConnected
                }
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConn = isMobileConn or isConnected
                    networkSubtype = subtype
                    Log.d(TAG, "networkIsConnected: isConnected $isConnected, subtype $networkSubtype")
                }
            }
        }

        // Short delay before checking the active network's capabilities
        TimeUnit.MILLISECONDS.sleep(500)

        // Mobile only counts as connected when the active network is validated
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, mobile-only connectivity counts only if the active network has
            // NET_CAPABILITY_VALIDATED; missing capabilities mean not connected. On older versions
            // the scan result stands.
            if (!isWifiConn && isMobileConn) {
                val activeCapabilities =
                    manager?.getNetworkCapabilities(manager?.activeNetwork)
                if (activeCapabilities != null) {
                    isMobileConn =
                        activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    Log.d(TAG, "networkIsConnected hasCapability $isMobileConn ")
                } else {
                    isMobileConn = false
                    Log.d(TAG, "networkIsConnected no activeNetwork ")
                }
            }
        }

        return isWifiConn || isMobileConn
    }

    companion object {
        const val TAG = "NetworkManger"
    }
}
