// Stand-in for the host app's React Native service: logs each event sent to RN and keeps it in IRNServiceImpl.events.
package com.lorvonix.lib.rnservice

import android.util.Log
import com.lorvonix.lib.rnservice.event.ReactNativeEvent
import java.util.Collections

class IRNServiceImpl : IRNService {
    override fun sendEventToContainer(event: ReactNativeEvent) {
        Log.i("RNService", "sendEventToContainer $event")
        events.add(event)
    }

    companion object {
        /** Every event sent to RN, in order; the host's part (tests) reads it. */
        @JvmField
        val events: MutableList<ReactNativeEvent> = Collections.synchronizedList(ArrayList())
    }
}
