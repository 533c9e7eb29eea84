// Stands in for the options and value types of com.mapbox.maps, the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps

import android.content.Context
import android.util.Log
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.Plugin

enum class TileStoreUsageMode { DISABLED, READ_ONLY, READ_AND_UPDATE }

class MapboxMapsOptions {
    var tileStoreUsageMode = TileStoreUsageMode.READ_ONLY
}

private val mapsOptionsInstance = MapboxMapsOptions()
val MapboxOptions.mapsOptions: MapboxMapsOptions get() = mapsOptionsInstance

enum class ConstrainMode { NONE, HEIGHT_ONLY, WIDTH_AND_HEIGHT }

enum class GlyphsRasterizationMode { NO_GLYPHS_RASTERIZED_LOCALLY, IDEOGRAPHS_RASTERIZED_LOCALLY, ALL_GLYPHS_RASTERIZED_LOCALLY }

/** Options the stand-in does not use: the builders take them and keep none. */
class GlyphsRasterizationOptions {
    class Builder {
        fun rasterizationMode(mode: GlyphsRasterizationMode) = this
        fun fontFamily(font: String) = this
        fun build() = GlyphsRasterizationOptions()
    }
}

/**
 * Constrain mode and glyphs options are accepted and dropped, where the real builder keeps them.
 */
class MapOptions {
    class Builder {
        fun constrainMode(mode: ConstrainMode) = this
        fun glyphsRasterizationOptions(options: GlyphsRasterizationOptions) = this
        fun build() = MapOptions()
    }
}

/**
 * Returns the builder untouched, where the real helper fills in defaults from the context, such as
 * the pixel ratio.
 */
fun MapOptions.Builder.applyDefaultParams(context: Context) = this

/** Only the camera is used. */
class MapInitOptions(context: Context, mapOptions: MapOptions, plugins: List<Plugin>, val cameraOptions: CameraOptions?, textureView: Boolean)

class CameraOptions(val center: Point?, val zoom: Double?, val bearing: Double?, val pitch: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null
        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, zoom, bearing, pitch)
    }
}

class CameraBoundsOptions(val minZoom: Double?) {
    class Builder {
        private var minZoom: Double? = null
        fun minZoom(minZoom: Double?) = apply { this.minZoom = minZoom }
        fun build() = CameraBoundsOptions(minZoom)
    }
}

class CameraState(val center: Point, val zoom: Double, val bearing: Double, val pitch: Double)

/**
 * The anchor is ignored here; the real conversion puts it on the resulting options.
 */
fun CameraState.toCameraOptions(anchor: ScreenCoordinate? = null) = CameraOptions(center, zoom, bearing, pitch)

class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun latitudeSpan() = northeast.latitude() - southwest.latitude()
}

data class ScreenCoordinate(val x: Double, val y: Double)

class Size(val width: Float, val height: Float)

class ImageHolder private constructor(val drawableId: Int) {
    companion object {
        fun from(drawableId: Int) = ImageHolder(drawableId)
    }
}

object MapboxLogger {
    fun logW(tag: String, message: String) = Log.w(tag, message)
    fun logE(tag: String, message: String) = Log.e(tag, message)
}

class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

/** [filter] is not applied by this stand-in. */
class RenderedQueryOptions(val layerIds: List<String>?, val filter: Any?)

class QueriedFeature(val feature: Feature, val source: String)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String>)

class FeatureExtensionValue(val featureCollection: List<Feature>?)

fun interface Cancelable {
    fun cancel()
}

class MapIdle
class CameraChanged

fun interface MapIdleCallback {
    fun run(mapIdle: MapIdle)
}

fun interface CameraChangedCallback {
    fun run(cameraChanged: CameraChanged)
}

fun interface QueryRenderedFeaturesCallback {
    fun run(features: com.mapbox.bindgen.Expected<String, MutableList<QueriedRenderedFeature>>)
}

fun interface QueryFeatureExtensionCallback {
    fun run(result: com.mapbox.bindgen.Expected<String, FeatureExtensionValue>)
}
