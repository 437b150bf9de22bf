package com.lorvonix.biz.shortdistance.biz.home.network

import android.content.Context
import android.net.ConnectivityManager

object NetStateUtils {
    /**
     * Type of the active network: 0 none (or not connected), 1 Wi-Fi, 2 any other (mobile).
     */
    fun getAPNType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return 0
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI) 1 else 2
    }
}
