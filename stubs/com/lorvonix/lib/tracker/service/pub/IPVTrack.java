// Stand-in for the host app's page-view tracked activity interface (IPVTrack).
package com.lorvonix.lib.tracker.service.pub;

public interface IPVTrack extends IPage {
}
