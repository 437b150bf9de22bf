// Stand-in for the host app's location upload: keeps providers and uploads (logs) at the interval of the latest provider of each flag until stopped.
package com.lorvonix.lib.location.upload.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationInfo
import com.lorvonix.lib.location.service.LocationService

class LocationUploadServiceImpl : LocationUploadService {
    /** One upload as the stand-in made it: what a real one would send. */
    data class Upload(val flag: Int, val policy: Int, val interval: Int, val uptimeMillis: Long, val location: LocationInfo?)

    private val handler = Handler(Looper.getMainLooper())
    private val providers = mutableListOf<LocationUploadParamsProvider>()
    private val running = mutableMapOf<Int, MutableList<Runnable>>()
    private val uploadList = mutableListOf<Upload>()
    private var application: Context? = null

    /** Every upload made so far in this application, oldest first (a live list); the host's part reads them back. */
    val uploads: List<Upload> get() = synchronized(this) { sameProcess(); uploadList }

    val providerList: List<LocationUploadParamsProvider> get() = synchronized(this) { sameProcess(); providers.toList() }

    /** Another application (e.g. the next test) is a new process: nothing kept, nothing scheduled. */
    private fun sameProcess() {
        val app = ContextUtil.getApplication()
        if (app !== application) {
            application = app
            running.values.flatten().forEach { handler.removeCallbacks(it) }
            running.clear()
            providers.clear()
            uploadList.clear()
        }
    }

    @Synchronized
    override fun addLocationUploadParamsProvider(provider: LocationUploadParamsProvider) {
        sameProcess()
        Log.i(TAG, "addProvider flag:${provider.flag()} policy:${provider.policy()} interval:${provider.uploadInterval()}")
        providers.add(provider)
    }

    @Synchronized
    override fun stopUploadFlag(flag: Int) {
        sameProcess()
        val tasks = running.remove(flag) ?: return
        Log.i(TAG, "stopUploadFlag $flag (${tasks.size} task(s))")
        tasks.forEach { handler.removeCallbacks(it) }
    }

    @Synchronized
    override fun scheduleUploadByFlag(flag: Int) {
        sameProcess()
        val tasks = running.getOrPut(flag) { mutableListOf() }
        // The provider added last for a flag decides its interval.
        providers.lastOrNull { it.flag() == flag }?.let { provider ->
            val interval = provider.uploadInterval()
            Log.i(TAG, "scheduleUploadByFlag $flag interval:$interval")
            val task = object : Runnable {
                override fun run() {
                    upload(provider, interval)
                    if (interval > 0) {
                        handler.postDelayed(this, interval.toLong())
                    }
                }
            }
            tasks.add(task)
            handler.post(task)
        }
    }

    private fun upload(provider: LocationUploadParamsProvider, interval: Int) {
        val context: Context? = ContextUtil.getApplication()
        val location = ApiManager.getImpl(LocationService::class.java)?.getLastSuccessLocation(context)
        val upload = Upload(provider.flag(), provider.policy(), interval, SystemClock.uptimeMillis(), location)
        Log.i(TAG, "upload $upload")
        synchronized(this) { uploadList.add(upload) }
    }

    companion object {
        private const val TAG = "LocationUploadStub"
    }
}
