// Stand-in for the map plug-in's map view handle (com.wlqq.phantom.plugin.amap.service.interfaces.IMapView).
package com.wlqq.phantom.plugin.amap.service.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.wlqq.phantom.plugin.amap.service.bean.MBCameraPosition;
import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng;
import com.wlqq.phantom.plugin.amap.service.bean.MBMarkerOptions;

import java.util.List;

public interface IMapView {
    interface OnMarkerClickListener {
        boolean onMarkerClick(IMapMarker marker);
    }

    interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    interface OnCameraChangeListener {
        void onCameraChange(MBCameraPosition cameraPosition);

        void onCameraChangeFinish(MBCameraPosition cameraPosition);
    }

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    View getMapView();

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnMapTouchListener(OnMapTouchListener listener);

    List<IMapMarker> addMarkers(List<MBMarkerOptions> options, Context context, boolean moveToCenter);

    IMapMarker addMarker(MBMarkerOptions options, Context context);

    void newLatLngBoundsRect(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, List<MBLatLng> points);
}
