// Stand-in for the plug-in framework's helpers (PhantomUtils): the host app's context of a plug-in context.
package com.wlqq.phantom.communication

import android.content.Context

object PhantomUtils {
    /** Plug-in and host share one application here, so the host context is the application context. */
    @JvmStatic
    fun getHostContext(context: Context): Context = context.applicationContext ?: context
}
