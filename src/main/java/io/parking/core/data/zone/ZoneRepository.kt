/*
 * Passes zone lookups straight to ZoneService as LiveData. It never reads or writes the zones
 * table, so nothing answered here is stored by it.
 */
package io.parking.core.data.zone

import androidx.lifecycle.LiveData
import com.mapbox.geojson.Point
import config.MapConfig
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class ZoneRepository @Inject constructor(private val zoneService: ZoneService) {
    /**
     * Splits the point into latitude, then longitude, to match the service's lat, lng order.
     */
    fun nearby(point: Point, radius: Int): LiveData<Resource<List<Zone>>> =
        zoneService.nearby(point.latitude(), point.longitude(), radius).asLiveData()

    fun search(query: String): LiveData<Resource<List<Zone>>> = zoneService.search(query).asLiveData()

    fun zone(id: Long) = zoneService.zone(id).asLiveData()

    fun recent() = zoneService.recent().asLiveData()

    fun mapConfig(): LiveData<Resource<MapConfig>> = zoneService.mapConfig().asLiveData()
}
