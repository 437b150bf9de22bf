package com.lorvonix.biz.shortdistance.bridge

import com.lorvonix.lib.log.statistics.Ymmlog
import com.mb.lib.bridge.service.OnInvokeListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Module "shortdistance": the RN page turns listening on or off ({"status": true/false}); the tab
 * hears of it as the PostShortCargoListenStatusNotification event.
 */
class ListenOrderBridge {

    fun postShortCargoListenStatus(params: JSONObject?, callback: OnInvokeListener?) {
        Ymmlog.i(TAG, "postShortCargoListenStatus $params")
        val event = JSONObject()
        event.put("eventName", "PostShortCargoListenStatusNotification")
        event.put("data", params)
        EventBus.getDefault().post(event)
        callback?.onInvoke(true, null)
    }

    companion object {
        const val TAG = "SDListenOrderBridge"
    }
}
