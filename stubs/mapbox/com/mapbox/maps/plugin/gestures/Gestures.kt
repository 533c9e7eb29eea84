// Stands in for com.mapbox.maps.plugin.gestures of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

class GesturesPlugin {
    var rotateEnabled = true
}

private val gesturesPlugins = java.util.WeakHashMap<MapView, GesturesPlugin>()
val MapView.gestures: GesturesPlugin get() = gesturesPlugins.getOrPut(this) { GesturesPlugin() }

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) {
    clickListeners += listener
}

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) {
    moveListeners += listener
}
