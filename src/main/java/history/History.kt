/*
 * A picked search result with its coordinates, and a callback-based service that loads such
 * results.
 */
package history

import com.mapbox.geojson.Point
import common.ResultCallback
import searchresult.Address

/** An address result picked in a search. */
data class ParkingRecord(val id: String, val name: String, val address: Address?, val lat: Double, val lng: Double) {
    /**
     * fromLngLat takes longitude first, so the order is swapped here.
     */
    val point: Point get() = Point.fromLngLat(lng, lat)
}

interface SearchService {
    fun loadResults(callback: ResultCallback<List<ParkingRecord>>)
}
