/*
 * Serialises a zone as one GeoJSON Feature string, with its display fields stored as feature
 * properties.
 */
package io.parking.core.data

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import io.parking.core.data.zone.Zone

/** The zone as GeoJSON Feature text: its point, with id, number, name and the map image [icon]. */
fun Zone.toGeoJsonItem(icon: String): String = Feature.fromGeometry(Point.fromLngLat(location.lng, location.lat)).apply {
    // id is stored as a number property, while the other fields are strings.
    addNumberProperty("id", id)
    addStringProperty("number", number)
    addStringProperty("name", name)
    addStringProperty("icon", icon)
}.toJson()
