// Stands in for com.mapbox.maps.plugin (Plugin, LocationPuck2D) of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

open class Plugin(val id: String) {
    class Mapbox(id: String) : Plugin(id)
}

class LocationPuck2D(val bearingImage: ImageHolder? = null)
