// Stands in for com.mapbox.maps.extension.style.layers of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

abstract class Layer(val layerId: String, val sourceId: String)

fun Style.addLayer(layer: Layer) {
    layers += layer
}

fun Style.getLayer(layerId: String): Layer? = layers.find { it.layerId == layerId }
