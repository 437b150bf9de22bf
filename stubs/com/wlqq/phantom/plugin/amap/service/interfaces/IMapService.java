// Stand-in for the map plug-in's service (com.wlqq.phantom.plugin.amap.service.interfaces.IMapService).
package com.wlqq.phantom.plugin.amap.service.interfaces;

import android.content.Context;

import com.wlqq.phantom.plugin.amap.service.bean.MBBizModel;

public interface IMapService {
    IMapView getMapView(Context context, MBBizModel bizModel);
}
