// Stand-in for the host app's module tracker (MBTracker): logs each event and keeps it in MBTracker.events.
package com.lorvonix.lib.tracker.service

import android.util.Log
import com.lorvonix.lib.tracker.service.pub.MonitorEvent
import com.lorvonix.lib.tracker.service.tracker.model.Metric
import java.util.Collections

class MBTracker(val moduleName: String) {

    fun pv(pageName: String): TrackerEvent = TrackerEvent(moduleName, "pv", pageName, null)

    fun pvDuration(pageName: String, duration: Long): TrackerEvent =
        TrackerEvent(moduleName, "pvDuration", pageName, null).param("duration", duration)

    fun exposure(pageName: String, elementId: String): TrackerEvent =
        TrackerEvent(moduleName, "exposure", pageName, elementId)

    fun tap(pageName: String, elementId: String): TrackerEvent =
        TrackerEvent(moduleName, "tap", pageName, elementId)

    fun monitor(metric: Metric): TrackerEvent =
        TrackerEvent(moduleName, "metric", metric.name, null)
            .param("type", metric.type)
            .param("value", metric.value)
            .param(metric.tags)

    fun monitor(model: String, scenario: String, event: MonitorEvent): TrackerEvent =
        TrackerEvent(moduleName, "monitor", model, scenario).param("level", event.name)

    fun error(model: String, scenario: String, message: String?): TrackerEvent =
        TrackerEvent(moduleName, "error", model, scenario).param("message", message)

    companion object {
        /** Every event tracked, in order; the host's part (tests) reads and clears it. */
        @JvmField
        val events: MutableList<TrackerEvent> = Collections.synchronizedList(ArrayList())
    }
}

/** One event being built; track() logs it and appends it to MBTracker.events. */
class TrackerEvent(
    val module: String,
    val type: String,
    val page: String,
    val element: String?
) {
    var region: String? = null
        private set
    val params: MutableMap<String, Any?> = LinkedHashMap()

    fun region(region: String?): TrackerEvent {
        this.region = region
        return this
    }

    fun param(key: String, value: Any?): TrackerEvent {
        params[key] = value
        return this
    }

    fun param(values: Map<String, Any?>?): TrackerEvent {
        values?.let { params.putAll(it) }
        return this
    }

    fun track() {
        Log.i("MBTracker", toString())
        MBTracker.events.add(this)
    }

    override fun toString(): String =
        "[$module] $type page=$page element=$element region=$region params=$params"
}
