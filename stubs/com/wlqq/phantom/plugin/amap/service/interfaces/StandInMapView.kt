// Stand-in for the map plug-in's map view: a plain view showing one child per marker view, placed by a Mercator projection, firing the listeners.
package com.wlqq.phantom.plugin.amap.service.interfaces

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.wlqq.phantom.plugin.amap.service.bean.MBBizModel
import com.wlqq.phantom.plugin.amap.service.bean.MBCameraPosition
import com.wlqq.phantom.plugin.amap.service.bean.MBLatLng
import com.wlqq.phantom.plugin.amap.service.bean.MBMarkerOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

class StandInMapView(context: Context, val bizModel: MBBizModel?) : FrameLayout(context), IMapView {

    inner class Marker(private val id: String, private val position: MBLatLng?, val view: View) : IMapMarker {
        override fun getId(): String = id

        override fun getPosition(): MBLatLng? = position

        override fun remove() {
            markerList.remove(this)
            removeView(view)
            updateLabel()
        }

        override fun toString(): String = "Marker($id, $position)"
    }

    private val label = TextView(context).apply {
        setTextColor(Color.DKGRAY)
        textSize = 10f
    }
    private val markerList = mutableListOf<Marker>()
    private var nextId = 0
    private var markerClickListener: IMapView.OnMarkerClickListener? = null
    private var cameraChangeListener: IMapView.OnCameraChangeListener? = null
    private var touchListener: IMapView.OnMapTouchListener? = null
    private var pendingBounds: (() -> Unit)? = null

    /** Where the camera looks; null until bounds set it (markers then sit at the centre). */
    private var camera: MBCameraPosition? = null

    val markers: List<IMapMarker> get() = markerList.toList()

    init {
        setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xE0))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        updateLabel()
    }

    private fun updateLabel() {
        label.text = "map stand-in ${bizModel?.moduleName}/${bizModel?.pageName} zoom:${camera?.zoom} markers:${markerList.size}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        Log.i(TAG, "onSaveInstanceState")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }

    override fun getMapView(): View = this

    override fun setOnMarkerClickListener(listener: IMapView.OnMarkerClickListener?) {
        markerClickListener = listener
    }

    override fun setOnCameraChangeListener(listener: IMapView.OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    override fun setOnMapTouchListener(listener: IMapView.OnMapTouchListener?) {
        touchListener = listener
    }

    override fun addMarkers(options: List<MBMarkerOptions>?, context: Context?, moveToCenter: Boolean): MutableList<IMapMarker> {
        val added = mutableListOf<IMapMarker>()
        options?.forEach { option -> addMarker(option, context)?.let { added.add(it) } }
        if (moveToCenter && added.isNotEmpty()) {
            newLatLngBoundsRect(0, 0, 0, 0, added.mapNotNull { it.position })
        }
        return added
    }

    override fun addMarker(options: MBMarkerOptions?, context: Context?): IMapMarker? {
        if (options == null) {
            return null
        }
        val view = options.view ?: View(getContext()).apply {
            setBackgroundColor(Color.RED)
            layoutParams = LayoutParams(24, 24)
        }
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        val marker = Marker("marker_${nextId++}", options.latLng, view)
        view.setOnClickListener { markerClickListener?.onMarkerClick(marker) }
        markerList.add(marker)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        updateLabel()
        return marker
    }

    override fun newLatLngBoundsRect(
        paddingLeft: Int,
        paddingRight: Int,
        paddingTop: Int,
        paddingBottom: Int,
        points: List<MBLatLng>?
    ) {
        if (points.isNullOrEmpty()) {
            return
        }
        val copy = points.toList()
        pendingBounds = { fitBounds(paddingLeft, paddingRight, paddingTop, paddingBottom, copy) }
        // As on a real map, the camera moves later, once the view has its size.
        post { applyPendingBounds() }
    }

    /** Moves the camera and tells the camera listener. */
    private fun moveCamera(target: MBLatLng?, zoom: Float) {
        camera = MBCameraPosition(target ?: camera?.target, zoom)
        Log.i(TAG, "camera $camera")
        updateLabel()
        requestLayout()
        cameraChangeListener?.onCameraChange(camera)
        cameraChangeListener?.onCameraChangeFinish(camera)
    }

    private fun applyPendingBounds() {
        if (width == 0 || height == 0) {
            return
        }
        val apply = pendingBounds ?: return
        pendingBounds = null
        apply()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (pendingBounds != null) {
            post { applyPendingBounds() }
        }
    }

    private fun fitBounds(left: Int, right: Int, top: Int, bottom: Int, points: List<MBLatLng>) {
        val minLon = points.minOf { it.longitude }
        val maxLon = points.maxOf { it.longitude }
        val minY = points.minOf { mercatorY(it.latitude) }
        val maxY = points.maxOf { mercatorY(it.latitude) }
        val availW = max(1, width - left - right).toDouble()
        val availH = max(1, height - top - bottom).toDouble()
        val tile = TILE_DP * resources.displayMetrics.density
        // world width in px at zoom z is tile * 2^z; a longitude span covers span/360 of it,
        // a Mercator span covers span/(2*PI) of it.
        val zoomX = if (maxLon > minLon) log2(availW * 360.0 / ((maxLon - minLon) * tile)) else MAX_ZOOM
        val zoomY = if (maxY > minY) log2(availH * 2 * PI / ((maxY - minY) * tile)) else MAX_ZOOM
        val zoom = min(MAX_ZOOM, max(MIN_ZOOM, min(zoomX, zoomY)))
        val world = tile * 2.0.pow(zoom)
        // The bounds' centre goes to the centre of the padded rect.
        val centerLon = (minLon + maxLon) / 2 - ((left - right) / 2.0) * 360.0 / world
        val centerY = (minY + maxY) / 2 + ((top - bottom) / 2.0) * 2 * PI / world
        moveCamera(MBLatLng(latitude(centerY), centerLon), zoom.toFloat())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val cam = camera
        val target = cam?.target
        val world = TILE_DP * resources.displayMetrics.density * 2.0.pow((cam?.zoom ?: 0f).toDouble())
        markerList.forEach { marker ->
            val view = marker.view
            val position = marker.position
            var x = width / 2.0
            var y = height / 2.0
            if (target != null && position != null) {
                x += (position.longitude - target.longitude) * world / 360.0
                y -= (mercatorY(position.latitude) - mercatorY(target.latitude)) * world / (2 * PI)
            }
            // Anchored at the bottom centre, as a map pin.
            val l = (x - view.measuredWidth / 2.0).toInt()
            val t = (y - view.measuredHeight).toInt()
            view.layout(l, t, l + view.measuredWidth, t + view.measuredHeight)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        touchListener?.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val TAG = "StandInMapView"
        private const val TILE_DP = 256.0
        private const val MIN_ZOOM = 3.0
        private const val MAX_ZOOM = 19.0

        private fun mercatorY(lat: Double): Double {
            val s = sin(Math.toRadians(lat.coerceIn(-85.0, 85.0)))
            return 0.5 * ln((1 + s) / (1 - s))
        }

        private fun latitude(mercatorY: Double): Double = Math.toDegrees(2 * atan(exp(mercatorY)) - PI / 2)
    }
}
