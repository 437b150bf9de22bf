// Stand-in for the host app's long-connection push service (LCPushService): consumers by op type; the host's part delivers.
package com.lorvonix.lib.common_service.push

import android.util.Log
import com.lorvonix.lib.componentcore.ApiManager
import org.json.JSONObject

open class LCPushService {

    private val consumers = LinkedHashMap<String, LinkedHashSet<LCPushConsumer>>()

    /** Adding the same consumer again for an op type keeps one. */
    @Synchronized
    fun addPushConsumer(opType: String, consumer: LCPushConsumer) {
        consumers.getOrPut(opType) { LinkedHashSet() }.add(consumer)
    }

    @Synchronized
    fun consumersOf(opType: String): List<LCPushConsumer> = consumers[opType]?.toList() ?: emptyList()

    companion object {
        /**
         * Host's part: a long-connection message of that op type arrives; each consumer gets the forwarded
         * message ({"opType":..., "msg":...}) and msg. Returns how many consumers got it.
         */
        @JvmStatic
        fun deliver(opType: String, msg: String): Int {
            val service = ApiManager.getImpl(LCPushService::class.java) ?: return 0
            val forwardMsg = JSONObject().put("opType", opType).put("msg", msg).toString()
            val targets = service.consumersOf(opType)
            Log.i("LCPushService", "deliver $opType to ${targets.size}: $msg")
            targets.forEach { it.onPushData(forwardMsg, msg) }
            return targets.size
        }
    }
}
