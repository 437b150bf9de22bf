// Stand-in for the host app's push play turn (PlayTimer): one numbered turn; the next push waits until it ends.
package com.lorvonix.lib.push

class PlayTimer internal constructor(val currentQueueNumber: Int, private val onEnd: (PlayTimer) -> Unit) {

    @Volatile
    private var isEnded = false

    fun endThisTurn() {
        if (isEnded) return
        isEnded = true
        onEnd(this)
    }
}
