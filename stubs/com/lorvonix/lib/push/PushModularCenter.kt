// Stand-in for the host app's push centre (PushModularCenter): consumers by biz type; the host's part delivers pushes.
package com.lorvonix.lib.push

import android.content.Context
import android.util.Log
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import java.util.ArrayDeque

class PushModularCenter(val moduleName: String) {

    fun register(bizType: String, consumer: PushConsumer) {
        synchronized(consumers) { consumers[bizType] = consumer }
    }

    companion object {
        private const val TAG = "PushModularCenter"
        private val consumers = HashMap<String, PushConsumer>()
        private val waiting = ArrayDeque<Pair<Context, PushMessage>>()
        private var current: PlayTimer? = null
        private var nextNumber = 1
        private val turns = HashMap<Int, PlayTimer>()

        /** Host's part: a push arrives, as JSON (see PushMessage), with the application as context. */
        @JvmStatic
        fun deliver(json: String) = deliver(ContextUtil.get(), json)

        /**
         * Hands the push to the consumer of its biz type: consumeOnPushArrive now, consumeOnNotificationReady
         * with a PlayTimer when the turns before it have ended. False when no consumer takes that biz type.
         */
        @JvmStatic
        fun deliver(context: Context, json: String): Boolean {
            val message = PushMessage(json)
            val consumer = synchronized(consumers) { consumers[message.pushBizType] }
            if (consumer == null) {
                Log.i(TAG, "no consumer for ${message.pushBizType}")
                return false
            }
            consumer.consumeOnPushArrive(context, message)
            synchronized(waiting) { waiting.add(context to message) }
            next()
            return true
        }

        /** Ends the turn of that queue number (a vocal notification ends its turn when its sound is done). */
        @JvmStatic
        fun endTurn(queueNumber: Int) {
            synchronized(waiting) { turns[queueNumber] }?.endThisTurn()
        }

        /** The turn in progress, if any. */
        @JvmStatic
        fun currentTurn(): PlayTimer? = synchronized(waiting) { current }

        /** Host's part: forget consumers and turns. */
        @JvmStatic
        fun reset() {
            synchronized(consumers) { consumers.clear() }
            synchronized(waiting) {
                waiting.clear()
                turns.clear()
                current = null
            }
        }

        private fun next() {
            val item: Pair<Context, PushMessage>
            val timer: PlayTimer
            synchronized(waiting) {
                if (current != null || waiting.isEmpty()) return
                item = waiting.poll()!!
                timer = PlayTimer(nextNumber++) { ended ->
                    synchronized(waiting) {
                        turns.remove(ended.currentQueueNumber)
                        if (current === ended) current = null
                    }
                    next()
                }
                current = timer
                turns[timer.currentQueueNumber] = timer
            }
            val consumer = synchronized(consumers) { consumers[item.second.pushBizType] }
            consumer?.consumeOnNotificationReady(item.first, item.second, timer)
        }
    }
}
