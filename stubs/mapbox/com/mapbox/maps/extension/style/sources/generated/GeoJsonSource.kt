// Stands in for GeoJsonSource of the Mapbox Maps SDK (not served): holds its features, and clusters them as the map would.
package com.mapbox.maps.extension.style.sources.generated

import com.google.gson.JsonParser
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.extension.style.sources.Source
import kotlin.math.hypot

class GeoJsonSource private constructor(builder: Builder) : Source(builder.sourceId) {
    var features: List<Feature> = builder.features
        private set
    private val cluster = builder.cluster
    private val clusterMaxZoom = builder.clusterMaxZoom
    private val clusterRadius = builder.clusterRadius

    fun data(value: String, dataId: String = "") = apply { features = parse(value) }
    fun feature(value: Feature, dataId: String = "") = apply { features = listOf(value) }
    fun featureCollection(value: FeatureCollection, dataId: String = "") = apply { features = value.features().orEmpty() }

    /**
     * The features as drawn at [zoom]: points closer than the cluster radius (in pixels, [pixel] gives a point's)
     * become one cluster feature (point_count, cluster_id), each with its leaves.
     */
    internal fun rendered(zoom: Double, pixel: (Point) -> ScreenCoordinate): List<Pair<Feature, List<Feature>>> {
        // Non-point features are dropped here, whereas the real source also draws lines and
        // polygons.
        val left = features.filter { it.geometry() is Point }.toMutableList()
        if (!cluster || zoom > clusterMaxZoom) return left.map { it to listOf(it) }
        val out = ArrayList<Pair<Feature, List<Feature>>>()
        // Groups form greedily around the first remaining point, and cluster_id counts the output
        // entries. The real source uses supercluster's hierarchical clustering, whose groups and
        // ids can differ, and it also sets point_count_abbreviated.
        while (left.isNotEmpty()) {
            val p = pixel(left[0].geometry() as Point)
            val group = left.filter { val q = pixel(it.geometry() as Point); hypot(q.x - p.x, q.y - p.y) <= clusterRadius }
            left.removeAll(group)
            if (group.size == 1) { out += group[0] to group; continue }
            val points = group.map { it.geometry() as Point }
            val clusterFeature = Feature.fromGeometry(Point.fromLngLat(points.map { it.longitude() }.average(), points.map { it.latitude() }.average()))
            clusterFeature.addBooleanProperty("cluster", true)
            clusterFeature.addNumberProperty("cluster_id", out.size)
            clusterFeature.addNumberProperty("point_count", group.size)
            out += clusterFeature to group
        }
        return out
    }

    class Builder(internal val sourceId: String) {
        internal var features = emptyList<Feature>()
        internal var cluster = false
        internal var clusterMaxZoom = 14L
        internal var clusterRadius = 50L
        fun data(value: String, dataId: String = "") = apply { features = parse(value) }
        fun featureCollection(value: FeatureCollection, dataId: String = "") = apply { features = value.features().orEmpty() }
        fun cluster(value: Boolean) = apply { cluster = value }
        fun clusterMaxZoom(value: Long) = apply { clusterMaxZoom = value }
        fun clusterRadius(value: Long) = apply { clusterRadius = value }
        fun generateId(value: Boolean) = this
        fun build() = GeoJsonSource(this)
    }
}

/** GeoJSON text: a feature collection, one feature, or anything else (such as "null"), which holds none. */
private fun parse(json: String): List<Feature> {
    val element = runCatching { JsonParser.parseString(json) }.getOrNull()
    return when (if (element?.isJsonObject == true) element.asJsonObject.get("type")?.asString else null) {
        "FeatureCollection" -> FeatureCollection.fromJson(json).features().orEmpty()
        "Feature" -> listOf(Feature.fromJson(json))
        else -> emptyList()
    }
}
