// Stand-in for the map plug-in's coordinate (com.wlqq.phantom.plugin.amap.service.bean.MBLatLng).
package com.wlqq.phantom.plugin.amap.service.bean;

public class MBLatLng {
    public final double latitude;
    public final double longitude;

    public MBLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "MBLatLng{" + latitude + "," + longitude + "}";
    }
}
