// Stand-in for the host app's long-connection message consumer (LCPushConsumer).
package com.lorvonix.lib.common_service.push

interface LCPushConsumer {
    fun onPushData(forwardMsg: String, msg: String)
}
