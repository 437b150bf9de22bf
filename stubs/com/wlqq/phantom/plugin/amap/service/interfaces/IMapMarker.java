// Stand-in for the map plug-in's marker handle (com.wlqq.phantom.plugin.amap.service.interfaces.IMapMarker).
package com.wlqq.phantom.plugin.amap.service.interfaces;

import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng;

public interface IMapMarker {
    String getId();

    MBLatLng getPosition();

    void remove();
}
