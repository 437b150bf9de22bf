/*
 * Runs short-distance location uploads through the LocationUploadService from ApiManager, all
 * keyed by one fixed flag. setInterval adds a params provider that reports the given interval and
 * returns that flag as both flag and policy. start stops uploads for the flag, then schedules them
 * again. stop only halts them, and start(interval) runs setInterval before start.
 */
package com.lorvonix.biz.shortdistance.location

import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.upload.service.LocationUploadParamsProvider
import com.lorvonix.lib.location.upload.service.LocationUploadService
import com.lorvonix.lib.log.statistics.Ymmlog

object ShortDistanceLocationUpload {
    const val TAG = "SDLOCATION"
    const val SHORT_DISTANCE_FLAG = 100

    /**
     * Order matters here: the provider for this interval is added before uploads are scheduled for
     * the flag.
     */
    fun start(interval: Int) {
        setInterval(interval)
        start()
    }

    fun setInterval(interval: Int) {
        Ymmlog.i(TAG, "setInterval interval:$interval")
        ApiManager.getImpl(LocationUploadService::class.java).addLocationUploadParamsProvider(
            object : LocationUploadParamsProvider() {
                override fun uploadInterval(): Int {
                    return interval
                }

                override fun flag(): Int {
                    return SHORT_DISTANCE_FLAG
                }

                override fun policy(): Int {
                    return SHORT_DISTANCE_FLAG
                }
            })
    }

    // 先停止同一标记的上报，再重新调度
    fun start() {
        Ymmlog.i(TAG, "start upload location")
        ApiManager.getImpl(LocationUploadService::class.java).stopUploadFlag(
            SHORT_DISTANCE_FLAG
        )
        ApiManager.getImpl(LocationUploadService::class.java).scheduleUploadByFlag(
            SHORT_DISTANCE_FLAG
        )
    }

    fun stop() {
        Ymmlog.i(TAG, "stop upload location")
        ApiManager.getImpl(LocationUploadService::class.java).stopUploadFlag(
            SHORT_DISTANCE_FLAG
        )
    }


}
