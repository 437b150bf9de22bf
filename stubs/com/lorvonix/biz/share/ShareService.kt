// Stand-in for the host app's share service (phantom "MbShareService"): logs and keeps what it is asked to share.
package com.lorvonix.biz.share

import android.util.Log
import com.lorvonix.biz.share.bean.ShareBuilder
import com.wlqq.phantom.communication.PhantomService
import com.wlqq.phantom.communication.RemoteMethod
import java.util.Collections

@PhantomService(name = "MbShareService", version = 1)
class ShareService {

    /** Shares each ShareBuilder handed over (alone or in an array); a builder without contents fails. */
    @RemoteMethod(name = "share")
    fun share(arg: Any?) {
        val builders = when (arg) {
            is Array<*> -> arg.filterIsInstance<ShareBuilder>()
            is ShareBuilder -> listOf(arg)
            else -> emptyList()
        }
        builders.forEach { builder ->
            Log.i("ShareService", "share ${builder.shareInfos}")
            shared.add(builder)
            if (builder.shareInfos.isEmpty()) {
                builder.shareResultCallback?.onShareFail()
            } else {
                builder.shareResultCallback?.onShareFinish()
            }
        }
    }

    companion object {
        /** Every share request, in order; the host's part (tests) reads it. */
        @JvmField
        val shared: MutableList<ShareBuilder> = Collections.synchronizedList(ArrayList())
    }
}
