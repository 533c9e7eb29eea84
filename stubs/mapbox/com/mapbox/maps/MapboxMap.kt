// Stands in for com.mapbox.maps.MapboxMap of the Mapbox Maps SDK (not served): the camera held as data (Web Mercator,
// 512 px tiles, north up), the style, and queries answered from the features the app put in its sources.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class MapboxMap internal constructor(camera: CameraOptions?, private val size: () -> Size) {
    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), 0.0, 0.0, 0.0)
        private set
    var style: Style? = null
        private set
    private var minZoom = 0.0
    private val styleWaiters = ArrayList<Style.OnStyleLoaded>()
    private val idleCallbacks = ArrayList<MapIdleCallback>()
    private val cameraCallbacks = ArrayList<CameraChangedCallback>()
    internal val clickListeners = ArrayList<OnMapClickListener>()
    internal val moveListeners = ArrayList<OnMoveListener>()
    /** A drag is under way: the map comes to rest (idle) when it ends. */
    internal var moving = false

    init {
        camera?.let { setCamera(it) }
    }

    fun getSize(): Size = size().takeIf { it.width > 0 && it.height > 0 } ?: Size(1080f, 1920f)

    fun subscribeMapIdle(callback: MapIdleCallback) = subscribe(idleCallbacks, callback)

    fun subscribeCameraChanged(callback: CameraChangedCallback) = subscribe(cameraCallbacks, callback)

    private fun <T> subscribe(list: MutableList<T>, callback: T): Cancelable {
        list += callback
        return Cancelable { list.remove(callback) }
    }

    /** Moves the camera at once; camera-changed and then (unless dragged) map-idle listeners hear of it. */
    fun setCamera(options: CameraOptions) {
        val s = cameraState
        cameraState = CameraState(options.center ?: s.center, maxOf(options.zoom ?: s.zoom, minZoom), options.bearing ?: s.bearing, options.pitch ?: s.pitch)
        cameraCallbacks.toList().forEach { it.run(CameraChanged()) }
        if (!moving) idle()
    }

    internal fun idle() = idleCallbacks.toList().forEach { it.run(MapIdle()) }

    fun setBounds(options: CameraBoundsOptions): Expected<String, None> {
        minZoom = options.minZoom ?: 0.0
        return Expected(value = None)
    }

    /** Loads a new, empty style on the main thread's next turn, as the map loads it in the background. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded) {
        // An empty style carrying the URI is made here, where the real map fetches the style at
        // that URI with its sources, layers and images.
        Handler(Looper.getMainLooper()).post {
            val loaded = Style(styleUri)
            style = loaded
            onStyleLoaded.onStyleLoaded(loaded)
            styleWaiters.toList().also { styleWaiters.clear() }.forEach { it.onStyleLoaded(loaded) }
        }
    }

    /** Now if a style is loaded, else once one is. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        style?.let { onStyleLoaded.onStyleLoaded(it) } ?: styleWaiters.add(onStyleLoaded)
    }

    /**
     * Every projection here ignores bearing and pitch, although setCamera stores them; the real
     * map rotates and tilts its view by them.
     */
    private fun worldSize(zoom: Double) = 512 * 2.0.pow(zoom)
    private fun project(p: Point, zoom: Double) = worldSize(zoom).let { w ->
        ScreenCoordinate((p.longitude() + 180) / 360 * w, (1 - ln(tan(PI / 4 + Math.toRadians(p.latitude()) / 2)) / PI) / 2 * w)
    }

    private fun unproject(x: Double, y: Double, zoom: Double) = worldSize(zoom).let { w ->
        Point.fromLngLat(x / w * 360 - 180, Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / w))) - PI / 2))
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val c = project(cameraState.center, cameraState.zoom)
        val p = project(coordinate, cameraState.zoom)
        return ScreenCoordinate(p.x - c.x + getSize().width / 2, p.y - c.y + getSize().height / 2)
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val c = project(cameraState.center, cameraState.zoom)
        return unproject(c.x + pixel.x - getSize().width / 2, c.y + pixel.y - getSize().height / 2, cameraState.zoom)
    }

    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val zoom = camera.zoom ?: cameraState.zoom
        val c = project(camera.center ?: cameraState.center, zoom)
        val w = getSize().width / 2
        val h = getSize().height / 2
        return CoordinateBounds(unproject(c.x - w, c.y + h, zoom), unproject(c.x + w, c.y - h, zoom))
    }

    /**
     * The features drawn within 24 px of the point, top layer first: the symbol layers (of [options]' ids, or all)
     * whose icon image resolves to an image of the style and whose filter holds.
     */
    fun queryRenderedFeatures(geometry: RenderedQueryGeometry, options: RenderedQueryOptions, callback: QueryRenderedFeaturesCallback): Cancelable {
        // A fixed 24 px radius around each feature's point stands in for the real hit test against
        // each drawn icon's extent, and the returned Cancelable does nothing.
        callback.run(Expected(value = rendered(options.layerIds).filter { (_, _, pixel) ->
            hypot(pixel.x - geometry.screenCoordinate.x, pixel.y - geometry.screenCoordinate.y) <= 24
        }.map { (layer, feature, _) -> QueriedRenderedFeature(QueriedFeature(feature, layer.sourceId), listOf(layer.layerId)) }.toMutableList()))
        return Cancelable {}
    }

    private fun rendered(layerIds: List<String>?): List<Triple<SymbolLayer, Feature, ScreenCoordinate>> {
        val style = style ?: return emptyList()
        return style.layers.reversed().filterIsInstance<SymbolLayer>().filter { layerIds == null || it.layerId in layerIds }.flatMap { layer ->
            val source = style.sources[layer.sourceId] as? GeoJsonSource ?: return@flatMap emptyList()
            source.rendered(cameraState.zoom, ::pixelForCoordinate).map { it.first }.filter { feature ->
                val image = layer.iconImage?.replace(Regex("\\{(\\w+)\\}")) { feature.getStringProperty(it.groupValues[1]) ?: "" }
                image in style.images && layer.filter?.evaluate(feature) != false
            }.map { Triple(layer, it, pixelForCoordinate(it.geometry() as Point)) }
        }
    }

    /** The leaves of a cluster that [cluster] is, as the source clusters at the current zoom. */
    fun getGeoJsonClusterLeaves(sourceIdentifier: String, cluster: Feature, limit: Long, offset: Long = 0, callback: QueryFeatureExtensionCallback): Cancelable {
        val source = style?.sources?.get(sourceIdentifier) as? GeoJsonSource
        val leaves = source?.rendered(cameraState.zoom, ::pixelForCoordinate)?.find { it.first == cluster }?.second
        callback.run(if (leaves == null) Expected(error = "not a cluster") else Expected(value = FeatureExtensionValue(leaves.drop(offset.toInt()).take(limit.toInt()))))
        return Cancelable {}
    }
}
