// Stand-in for the map plug-in's camera position (com.wlqq.phantom.plugin.amap.service.bean.MBCameraPosition).
package com.wlqq.phantom.plugin.amap.service.bean;

public class MBCameraPosition {
    public final MBLatLng target;
    public final float zoom;

    public MBCameraPosition(MBLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "MBCameraPosition{" + target + ", zoom=" + zoom + "}";
    }
}
