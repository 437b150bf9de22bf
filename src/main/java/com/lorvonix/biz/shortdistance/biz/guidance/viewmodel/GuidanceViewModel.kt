/*
 * Looks up guidance points of interest for a round and publishes them to observers. The setters
 * fill in the request fields first, and loadData then sends them. loadData marks loading as
 * started, refreshes the coordinates from the last successful location fix, and sends one network
 * request, cancelling any request still running. A successful reply goes into response. Any
 * intercepted error sets responseResult to false. getMarkerOption reads only the latest response,
 * so it returns null until a reply has arrived or when no point matches.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mb.lib.network.core.BizCallback
import com.mb.lib.network.core.Call
import com.mb.lib.network.error.ErrorInfo
import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng
import com.wlqq.phantom.plugin.amap.service.bean.MBMarkerOptions
import com.lorvonix.biz.shortdistance.biz.guidance.view.MapMarkerView
import com.lorvonix.biz.shortdistance.model.guidance.AddressDetail
import com.lorvonix.biz.shortdistance.model.guidance.GuidanceRequest
import com.lorvonix.biz.shortdistance.model.guidance.GuidanceResponse
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.location.service.LocationService
import com.lorvonix.lib.log.statistics.Ymmlog

import kotlin.math.abs

class GuidanceViewModel : ViewModel() {

    companion object {
        const val TAG = "GVM"
    }

    /**
     * Sent in the request as is; the setter may replace the empty default with null.
     */
    private var roundId: String? = ""
    private var isExternal = false
    /**
     * Stays 0 until setPushTime is called.
     */
    private var pushTime: Long = 0
    /**
     * Both coordinates stay 0.0 until a location fix is found, and keep their previous values when
     * a later lookup finds none.
     */
    private var lat = 0.0
    private var lon = 0.0
    val response = MutableLiveData<GuidanceResponse>()
    /**
     * Kept so that each new request can cancel the previous one; then only the latest call can
     * update response.
     */
    private var requestCall: Call<GuidanceResponse>? = null

    /**
     * Set to true when loading starts and to false when the request fails.
     */
    val responseResult = MutableLiveData<Boolean>()

    fun setRoundId(roundId: String?) {
        this.roundId = roundId
    }

    fun updateIsExternal(isExternal: Boolean) {
        this.isExternal = isExternal
    }

    /**
     * A null string falls back to the current time in milliseconds, while a non-numeric string
     * makes toLong throw NumberFormatException.
     */
    fun setPushTime(pushTime: String?) {
        this.pushTime = pushTime?.toLong() ?: System.currentTimeMillis()
    }

    fun getMarkerOption(
        mbLatLng: MBLatLng,
        context: Context,
        isScale: Boolean,
        isNeedShowTitle: Boolean = false
    ): MBMarkerOptions? {
        getAddressByPosition(mbLatLng)?.let {
            // The marker is placed at the matched point's own coordinates, not at the passed
            // position; a missing lat or lon becomes 0.0.
            val addressLatLng = MBLatLng(it.lat ?: 0.0, it.lon ?: 0.0)
            val mbMarkerOptions = MBMarkerOptions
                .build()
                .mbLatLng(addressLatLng)
            val view = MapMarkerView(context)
            view.setTitle(it.poi)
            if (isScale) {
                view.showScaleMarker()
            }
            view.setTitleVisible(isNeedShowTitle)
            return mbMarkerOptions.view(view)
        }
        return null
    }

    fun loadData() {
        // LiveData.setValue must run on the main thread, so loadData must be called from it.
        responseResult.value = true
        updateLocation()
        // The request is built after updateLocation, so it carries the freshest coordinates
        // together with whatever roundId, isExternal and pushTime were set before.
        requestAddressList(GuidanceRequest(roundId, isExternal, lat, lon, pushTime))
    }

    private fun getAddressByPosition(
        mbLatLng: MBLatLng
    ): AddressDetail? {
        // When several points match within tolerance, the first one in list order wins.
        response.value?.data?.let { addressListData ->
            addressListData.poiDetailDTOList?.filter {
                isDoubleEqual(it.lat, mbLatLng.latitude) && isDoubleEqual(it.lon, mbLatLng.longitude)
            }?.getOrNull(0)?.let {
                return it
            }
        }
        return null
    }

    private fun isDoubleEqual(valueOne: Double?, valueTwo: Double?): Boolean {
        // The tolerance is 0.000001 degrees. For example, 30.1234561 and 30.1234565 differ by
        // 0.0000004 and count as equal, while a null on either side never matches.
        return valueOne != null && valueTwo != null && abs(valueTwo - valueOne) < 0.000001
    }

    private fun requestAddressList(request: GuidanceRequest) {
        requestCall?.cancel()
        requestCall = ModuleHelper.network.getService(SDApi::class.java)
            .guidePoiInfo(request)
        requestCall?.enqueue(object : BizCallback<GuidanceResponse>() {
            override fun onBizSuccess(response: GuidanceResponse?) {
                Ymmlog.i(TAG, "onBizSuccess")
                // A null body is posted as well, which clears any earlier list for
                // getAddressByPosition.
                this@GuidanceViewModel.response.value = response
            }

            override fun interceptError(error: ErrorInfo?): Boolean {
                Ymmlog.i(TAG, "interceptError")
                // This is the only place that sets responseResult back to false; it also returns
                // true to BizCallback.
                responseResult.value = false
                return true
            }

            override fun onError(call: Call<GuidanceResponse>?, error: ErrorInfo?) {
                super.onError(call, error)
                Ymmlog.i(TAG, "onError :$error")
            }

            override fun onFailure(call: Call<GuidanceResponse>?, throwable: Throwable?) {
                super.onFailure(call, throwable)
                Ymmlog.i(TAG, "onFailure")
            }
        })
    }

    /**
     * If LocationService has no successful fix, lat and lon are left untouched.
     */
    private fun updateLocation() {
        // Use the last successful location fix
        ApiManager.getImpl(LocationService::class.java).getLastSuccessLocation(
            ContextUtil.getApplication()
        )?.let { location ->
            this.lat = location.latitude
            this.lon = location.longitude
        }
    }
}
