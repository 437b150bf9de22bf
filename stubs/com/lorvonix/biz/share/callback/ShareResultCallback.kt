// Stand-in for the host app's share result callback (ShareResultCallback).
package com.lorvonix.biz.share.callback

interface ShareResultCallback {
    fun onShareFinish()

    fun onShareFail()
}
