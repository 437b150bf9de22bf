// Stand-in for the host app's tracked-page interface (IPage).
package com.lorvonix.lib.tracker.service.pub;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public interface IPage {
    String getPageAlias();

    TrackerModuleInfo getModuleInfo();
}
