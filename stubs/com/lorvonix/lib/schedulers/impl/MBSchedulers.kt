// Stand-in for the host app's schedulers (com.lorvonix.lib.schedulers.impl.MBSchedulers): network() is a background executor.
package com.lorvonix.lib.schedulers.impl

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object MBSchedulers {
    class Scheduler(private val executor: ScheduledExecutorService) {
        fun schedule(action: Action) {
            executor.execute(guarded(action))
        }

        fun schedule(action: Action, delay: Long, unit: TimeUnit) {
            executor.schedule(guarded(action), delay, unit)
        }

        private fun guarded(action: Action) = Runnable {
            try {
                action.run()
            } catch (t: Throwable) {
                Log.e("MBSchedulers", "action failed", t)
            }
        }
    }

    private val network = Scheduler(Executors.newScheduledThreadPool(2) { r ->
        Thread(r, "mb-network").apply { isDaemon = true }
    })

    @JvmStatic
    fun network(): Scheduler = network
}
