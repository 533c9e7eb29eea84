// Stands in for SymbolLayer of the Mapbox Maps SDK (not served): its properties held as data.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    var iconSize: Double? = null
        private set
    var iconImage: String? = null
        private set
    var iconColor: Expression? = null
        private set
    var filter: Expression? = null
        private set

    fun iconSize(value: Double) = apply { iconSize = value }
    fun iconImage(value: String) = apply { iconImage = value }
    fun iconColor(value: Expression) = apply { iconColor = value }
    fun filter(value: Expression) = apply { filter = value }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit) = SymbolLayer(layerId, sourceId).apply(block)
