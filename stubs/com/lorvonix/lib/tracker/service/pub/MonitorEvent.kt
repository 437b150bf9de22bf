// Stand-in for the host app's monitor event levels (MonitorEvent).
package com.lorvonix.lib.tracker.service.pub

enum class MonitorEvent {
    WARNING
}
