// Stand-in for the host app's page tracker (MBPageTracker): page views and visible durations of one IPage.
package com.lorvonix.lib.tracker.service

import android.os.SystemClock
import com.lorvonix.lib.tracker.service.pub.IPage

class MBPageTracker(private val tracker: MBTracker, val page: IPage) {

    private var visibleSince = -1L

    fun pv(): TrackerEvent = pv(false)

    fun pv(isResume: Boolean): TrackerEvent {
        visibleSince = SystemClock.elapsedRealtime()
        return tracker.pv(page.pageAlias).param("module_info", page.moduleInfo?.moduleName).param("resume", isResume)
    }

    fun pvDuration(): TrackerEvent = pvDuration(false)

    /** The time since the last pv (0 when no page view was recorded). */
    fun pvDuration(isResume: Boolean): TrackerEvent {
        val duration = if (visibleSince < 0) 0L else SystemClock.elapsedRealtime() - visibleSince
        return tracker.pvDuration(page.pageAlias, duration)
            .param("module_info", page.moduleInfo?.moduleName).param("resume", isResume)
    }
}
