// Stands in for com.mapbox.android.gestures.MoveGestureDetector of the Mapbox SDK (not served): passed to move listeners.
package com.mapbox.android.gestures

class MoveGestureDetector(val focalX: Float, val focalY: Float)
