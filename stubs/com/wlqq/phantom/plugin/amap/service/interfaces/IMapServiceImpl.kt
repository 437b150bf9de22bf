// Stand-in for the map plug-in's service: hands out a StandInMapView.
package com.wlqq.phantom.plugin.amap.service.interfaces

import android.content.Context
import com.wlqq.phantom.plugin.amap.service.bean.MBBizModel

class IMapServiceImpl : IMapService {
    override fun getMapView(context: Context, bizModel: MBBizModel?): IMapView = StandInMapView(context, bizModel)
}
