// Stand-in for the host app's React Native service interface (IRNService).
package com.lorvonix.lib.rnservice

import com.lorvonix.lib.rnservice.event.ReactNativeEvent

interface IRNService {
    fun sendEventToContainer(event: ReactNativeEvent)
}
