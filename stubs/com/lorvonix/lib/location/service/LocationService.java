// Stand-in for the host app's location service (com.lorvonix.lib.location.service.LocationService).
package com.lorvonix.lib.location.service;

import android.content.Context;

public interface LocationService {
    /** The last successful fix, or null when there has been none. */
    LocationInfo getLastSuccessLocation(Context context);

    /** Coordinates of the last successful fix, or null when there has been none. */
    LatLon getLastSuccessLatLon(Context context);

    ILocationManager getLocationManager();
}
