/*
 * Reads the location state from the application context on every access, with no caching. One
 * property checks whether the GPS or the network provider is on, and the other checks whether fine
 * location permission is granted.
 */
package com.lorvonix.biz.shortdistance.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil

/**
 * Function: 定位工具类
 */

object LocationUtil {
    /**
     * function: 判断系统的定位服务是否可用--此处包括GPS和网络定位
     */
    val isLocationProviderEnabled: Boolean
        get() {
            val context = ContextUtil.getApplication()
            // A null application or a missing LocationManager makes the result false.
            val lm = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        }

    /**
     * function:判断定位权限
     */
    val isHasPermission: Boolean
        get() {
            val context = ContextUtil.getApplication()
            // Only fine location counts, so a grant limited to coarse location returns false.
            return ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
}
