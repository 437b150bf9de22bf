// Stand-in for the host app's scheduled task (com.lorvonix.lib.schedulers.impl.Action).
package com.lorvonix.lib.schedulers.impl

abstract class Action : Runnable {
    abstract fun action()

    override fun run() {
        action()
    }
}
