/*
 * Keeps delivery configuration entries in memory, keyed by business type, and fills them first
 * from an MMKV cache and then from the network. init decodes the cached JSON string and then
 * enqueues a request carrying the city and district ids. On business success the returned item
 * list is turned back into JSON, decoded into the same map and written to the cache. getConfig
 * only reads that map, so callers see cached values until the response arrives. Both paths share
 * decode, which parses with a custom Config deserializer.
 */
package com.lorvonix.biz.shortdistance.common.options

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mb.lib.network.core.Call
import com.mb.lib.network.core.SilentCallback
import com.mb.lib.network.error.ErrorInfo
import com.tencent.mmkv.MMKV
import com.lorvonix.biz.shortdistance.common.options.source.ConfigDeserializer
import com.lorvonix.biz.shortdistance.model.config.DeliveryOptionsResponse
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.commonbusiness.ymmbase.util.CollectionUtil
import com.lorvonix.lib.commonbusiness.ymmbase.util.JsonUtil
import com.lorvonix.lib.log.statistics.Ymmlog

class DeliveryOptionsManager private constructor() {

    companion object {
        val TAG = "SDOptions"

        private val STORAGE_KEY = "short_distance_delivery_options_key"
        //司机位置上报间隔配置项
        var DRIVER_LOCATE_INTERVAL = 16000
        //其它配置项默认值
        var SHORT_OTHER = 1800

        /**
         * Single shared instance, created on first access, since the constructor is private.
         */
        val INSTANCE: DeliveryOptionsManager by lazy { DeliveryOptionsManager() }
    }

    /**
     * Only positive business types are stored; a later entry with the same type replaces an
     * earlier one.
     */
    private val configList = hashMapOf<Int, Config>()

    fun init(cityId: Int, districtId: Int) {
        Ymmlog.i(TAG, "init cityId:$cityId,districtId:$districtId")
        // Decoding the cache first gives getConfig values before the network answers; an absent or
        // empty cached string is only logged.
        decode(MMKV.defaultMMKV().decodeString(STORAGE_KEY))
        requestDeliveryOptions(cityId, districtId)
    }

    fun getConfig(code: Int): Config? {
        Ymmlog.i(TAG, "getConfig code:$code")
        // Zero or negative codes give null at once, matching decode, which never stores such
        // types.
        if (code > 0) {
            val config = configList[code]
            if (config != null) {
                return config
            }
        }
        return null
    }

    private fun requestDeliveryOptions(cityId: Int, districtId: Int) {
        Ymmlog.i(TAG, "requestDeliveryOptions")
        val params = hashMapOf<String, Any>()
        params["cityId"] = cityId
        params["districtId"] = districtId
        ModuleHelper.network.getService(SDApi::class.java)
            .listConfigDeliveryOptions(params)
            .enqueue(object : SilentCallback<DeliveryOptionsResponse>() {
                override fun onBizSuccess(data: DeliveryOptionsResponse?) {
                    super.onBizSuccess(data)
                    val resultData: List<JsonObject>? = data?.data?.configItemList
                    Ymmlog.i(TAG, "requestDeliveryOptions onBizSuccess")
                    val json = JsonUtil.toJson(resultData)
                    decode(json)
                    // The cache is written after decode, so the next init starts from this
                    // response even if that later request fails.
                    MMKV.defaultMMKV().encode(STORAGE_KEY, json)
                    Ymmlog.i(TAG, "requestDeliveryOptions onBizSuccess end")
                }

                // On failure the map keeps whatever the cache supplied.
                override fun onError(call: Call<DeliveryOptionsResponse?>?, error: ErrorInfo?) {
                    super.onError(call, error)
                    Ymmlog.i(TAG, "requestDeliveryOptions onError")
                }
            })

    }

    private fun decode(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            //List<Config>

            val configTypeToken =  object : TypeToken<List<Config?>?>() {}

            val gson = GsonBuilder()
                .registerTypeAdapter(Config::class.java, ConfigDeserializer())
                .create()

            val configs: List<Config?> = gson.fromJson<List<Config?>>(json, configTypeToken.type)

            // An empty parsed list leaves the earlier map as it was; otherwise the map is cleared
            // and rebuilt, so types missing from the new list are dropped. Example: map holds
            // types 1 and 2, new list holds only 3, result holds only 3.
            if (CollectionUtil.isNotEmpty(configs)) {
                configList.clear()
                configs.forEach { config ->
                    if (config != null && config.businessType > 0) {
                        configList[config.businessType] = config
                    }
                }
            }
        } else {
            Ymmlog.i(TAG, "decode is empty")
        }
    }

}
