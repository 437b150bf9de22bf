// Stand-in for the map plug-in's marker options (com.wlqq.phantom.plugin.amap.service.bean.MBMarkerOptions).
package com.wlqq.phantom.plugin.amap.service.bean;

import android.view.View;

public class MBMarkerOptions {
    private MBLatLng latLng;
    private View view;

    public static MBMarkerOptions build() {
        return new MBMarkerOptions();
    }

    public MBMarkerOptions mbLatLng(MBLatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public MBMarkerOptions view(View view) {
        this.view = view;
        return this;
    }

    public MBLatLng getLatLng() {
        return latLng;
    }

    public View getView() {
        return view;
    }
}
