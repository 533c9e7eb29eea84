// Stands in for com.mapbox.maps.Style of the Mapbox Maps SDK (not served): sources, layers and images held as data.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style internal constructor(val styleURI: String) {
    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = ArrayList<Layer>()
    internal val images = HashMap<String, Bitmap>()

    /**
     * sdf is dropped here; the real style marks such images as recolourable.
     */
    fun addImage(imageId: String, bitmap: Bitmap, sdf: Boolean): Expected<String, None> {
        images[imageId] = bitmap
        return Expected(value = None)
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
