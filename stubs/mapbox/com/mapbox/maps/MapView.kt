// Stands in for com.mapbox.maps.MapView of the Mapbox Maps SDK (not served): a plain view in one colour; a tap gives the
// map's click listeners its coordinate, and a drag pans the camera, telling the move listeners.
package com.mapbox.maps

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.mapbox.android.gestures.MoveGestureDetector

open class MapView(context: android.content.Context, options: MapInitOptions) : View(context) {
    /**
     * Only the options' camera is used; the real view also applies the map options and plugins.
     */
    private val map = MapboxMap(options.cameraOptions) { Size(width.toFloat(), height.toFloat()) }
    private var last: MotionEvent? = null

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE0))
    }

    fun getMapboxMap() = map

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val detector = MoveGestureDetector(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> last?.let { previous ->
                if (!map.moving) map.moveListeners.forEach { it.onMoveBegin(detector) }
                map.moving = true
                if (map.moveListeners.none { it.onMove(detector) }) {
                    val c = map.pixelForCoordinate(map.cameraState.center)
                    map.setCamera(CameraOptions.Builder().center(map.coordinateForPixel(ScreenCoordinate(c.x - event.x + previous.x, c.y - event.y + previous.y))).build())
                }
            }
            MotionEvent.ACTION_UP -> if (map.moving) {
                map.moving = false
                map.moveListeners.forEach { it.onMoveEnd(detector) }
                map.idle()
            } else {
                map.clickListeners.toList().any { it.onMapClick(map.coordinateForPixel(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))) }
            }
        }
        last = MotionEvent.obtain(event)
        return true
    }
}
