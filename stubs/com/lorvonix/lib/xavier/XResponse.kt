// Stand-in for the host router's resolve result (XResponse): the routed URI and the Intent to start.
package com.lorvonix.lib.xavier

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

class XResponse(val uri: Uri?, val intent: Intent?) {

    /** Starts the Intent, if the route gave one; true when it was started. */
    fun start(context: Context?): Boolean {
        val intent = intent ?: return false
        context ?: return false
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.w("XRouter", "no activity for $uri", e)
            false
        }
    }
}
