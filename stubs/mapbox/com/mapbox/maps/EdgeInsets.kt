// Stands in for com.mapbox.maps.EdgeInsets of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps

class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)
