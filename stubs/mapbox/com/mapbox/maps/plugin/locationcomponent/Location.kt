// Stands in for com.mapbox.maps.plugin.locationcomponent of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D

class LocationComponentPlugin {
    var enabled = false
    var locationPuck: LocationPuck2D? = null
}

private val locationPlugins = java.util.WeakHashMap<MapView, LocationComponentPlugin>()
val MapView.location: LocationComponentPlugin get() = locationPlugins.getOrPut(this) { LocationComponentPlugin() }
