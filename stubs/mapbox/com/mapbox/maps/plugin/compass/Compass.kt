// Stands in for com.mapbox.maps.plugin.compass of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView

class CompassPlugin {
    var enabled = true
}

private val compassPlugins = java.util.WeakHashMap<MapView, CompassPlugin>()
val MapView.compass: CompassPlugin get() = compassPlugins.getOrPut(this) { CompassPlugin() }
