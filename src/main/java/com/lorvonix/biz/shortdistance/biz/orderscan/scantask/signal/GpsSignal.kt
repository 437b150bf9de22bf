/*
 * Counts the GPS satellites used in the current fix and reports low signal when there are four or
 * fewer; it also keeps the latest GPS location. init fetches the LocationManager, startListen
 * registers the satellite callback and location updates on the main looper, and stopListen removes
 * both. Until a satellite status arrives, the signal counts as low.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil

class GpsSignal : ISignalStatus {

    private val TAG = "GpsSignal"

    @Volatile
    private var isLowSignal = true

    private var locationManager: LocationManager? = null
    /**
     * Cleared on each startListen and replaced on each location update.
     */
    private var location: Location? = null

    // GpsStatus APIs throw from Android 12 on (target SDK 31+); GnssStatus gives the same count.
    private val gnssStatusCallback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            var usedInFixCount = 0
            for (i in 0 until status.satelliteCount) {
                if (status.usedInFix(i)) {
                    // 参与定位的卫星
                    usedInFixCount++
                }
            }
            Log.d(TAG, "onGpsStatusChanged inuse $usedInFixCount")
            // For example, 4 satellites used in the fix gives low signal and 5 does not.
            isLowSignal = usedInFixCount <= 4
        }
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            this@GpsSignal.location = location
            Log.d(TAG, "onLocationChanged: latitude ${location.latitude},longitude ${location.longitude}")
        }

        override fun onProviderEnabled(provider: String?) {
        }

        override fun onProviderDisabled(provider: String?) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
        }
    }

    override fun startListen() {
        // Without fine-location permission, nothing is registered and isLowSignal keeps its
        // previous value, which is initially true.
        if (ActivityCompat.checkSelfPermission(
                ContextUtil.getApplication(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "initLocationListener no permission")
            return
        }
        stopListen()
        location = null
        Log.d(TAG, "initLocationListener addGpsStatusListener")
        locationManager?.registerGnssStatusCallback(gnssStatusCallback, Handler(Looper.getMainLooper()))
        // Asks for updates at most every 1000 ms or after 5 m of movement, delivered on the main
        // looper.
        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            1000,
            5f,
            locationListener,
            Looper.getMainLooper()
        )
    }

    override fun stopListen() {
        Log.d(TAG, "stopListen")
        locationManager?.unregisterGnssStatusCallback(gnssStatusCallback)
        locationManager?.removeUpdates(locationListener)
    }

    override fun init() {
        // The nullable cast means a missing service leaves locationManager null, and every later
        // call is skipped.
        locationManager = ContextUtil.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    override fun isLowSignal(): Boolean {
        return isLowSignal
    }
}
