// Stand-in for the host app's tracker module descriptor (TrackerModuleInfo).
package com.lorvonix.lib.tracker.service.tracker.model

class TrackerModuleInfo(val moduleName: String)
