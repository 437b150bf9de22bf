// Stand-in for the host app's one-shot locator handed out by LocationService.getLocationManager().
package com.lorvonix.lib.location.service;

import android.content.Context;

public interface ILocationManager {
    void locateOnce(Context context, OnLocationResultListener listener);

    void locateOnce(Context context, String scene, OnLocationResultListener listener);
}
