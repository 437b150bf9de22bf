// Stand-in for the host app's native bridge call service (INativeInvokeBridgeService).
package com.mb.lib.bridge.service

import android.content.Context

interface INativeInvokeBridgeService {
    /** params: module, business, method and (optional) params; the answer goes to listener. */
    fun invoke(context: Context?, params: Map<String, *>, listener: OnInvokeListener?)
}
