// Stand-in for the host app's coordinate pair answered by LocationService.getLastSuccessLatLon.
package com.lorvonix.lib.location.service;

public class LatLon {
    private final double latitude;
    private final double longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "LatLon{" + latitude + "," + longitude + "}";
    }
}
