// Stands in for com.mapbox.maps.plugin.animation of the Mapbox Maps SDK (not served): camera moves at once.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Cancelable
import com.mapbox.maps.MapboxMap

class MapAnimationOptions(val duration: Long?) {
    class Builder {
        private var duration: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }
}

/**
 * Jumps at once and never calls the listener, while Mapbox animates.
 */
fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null, animatorListener: Animator.AnimatorListener? = null): Cancelable {
    setCamera(cameraOptions)
    return Cancelable {}
}
