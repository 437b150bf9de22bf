// Stand-in for the host app's device location: answers with the location the host's part last set.
package com.lorvonix.lib.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationServiceImpl implements LocationService {
    private static final String TAG = "LocationServiceStub";
    private static volatile LocationInfo current;
    private static volatile LocationInfo lastSuccess;

    /**
     * The host's part: the device's current location. A successful one also becomes the last
     * successful fix; null (or a failed info) makes the next locateOnce fail.
     */
    public static void setLocation(LocationInfo info) {
        Log.i(TAG, "setLocation " + info);
        current = info;
        if (info != null && info.isSuccess()) {
            lastSuccess = info;
        }
    }

    private final ILocationManager locationManager = new ILocationManager() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void locateOnce(Context context, OnLocationResultListener listener) {
            locateOnce(context, null, listener);
        }

        @Override
        public void locateOnce(Context context, String scene, final OnLocationResultListener listener) {
            final LocationInfo info = current != null ? current : new LocationInfo();
            Log.i(TAG, "locateOnce scene:" + scene + " -> " + info);
            // A real fix arrives later on the main thread; so does this one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGetLocationResult(info);
                    }
                }
            });
        }
    };

    @Override
    public LocationInfo getLastSuccessLocation(Context context) {
        return lastSuccess;
    }

    @Override
    public LatLon getLastSuccessLatLon(Context context) {
        LocationInfo info = lastSuccess;
        return info == null ? null : new LatLon(info.getLatitude(), info.getLongitude());
    }

    @Override
    public ILocationManager getLocationManager() {
        return locationManager;
    }
}
