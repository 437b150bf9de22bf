// Stand-in for the host app's location result (com.lorvonix.lib.location.service.LocationInfo).
package com.lorvonix.lib.location.service;

public class LocationInfo {
    private boolean success;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String poiName;
    private String address;

    public LocationInfo() {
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

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "LocationInfo{success=" + success + ", latitude=" + latitude + ", longitude=" + longitude
                + ", province=" + province + ", city=" + city + ", district=" + district
                + ", poiName=" + poiName + ", address=" + address + "}";
    }
}
