// Stand-in for the host app's location result (com.lorvonix.lib.location.service.LocationInfo).
package com.lorvonix.lib.location.service;

public class LocationInfo {
    private final boolean success;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String poiName;
    private final String address;

    /** A failed location: no fix. */
    public LocationInfo() {
        this(false, 0, 0, null, null, null, null, null);
    }

    public LocationInfo(boolean success, double latitude, double longitude, String province, String city,
                        String district, String poiName, String address) {
        this.success = success;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.poiName = poiName;
        this.address = address;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "LocationInfo{success=" + success + ", latitude=" + latitude + ", longitude=" + longitude
                + ", province=" + province + ", city=" + city + ", district=" + district
                + ", poiName=" + poiName + ", address=" + address + "}";
    }
}
