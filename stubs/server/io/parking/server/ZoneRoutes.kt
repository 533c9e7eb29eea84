// Stands in for the back end's zone and address search (io.parking.core.data.zone.ZoneService, search.AddressService):
// zones of a few Charlotte streets with their availability (1202 is parked in by space; 1305 also takes wallets, 1502
// only wallets), the zones of the user's sessions, the map's configuration, and an address book.
package io.parking.server

import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeasurement
import config.MapConfig
import config.PoiCategory
import io.parking.core.data.zone.ChargingZone
import io.parking.core.data.zone.Location
import io.parking.core.data.zone.OccupancyLevel
import io.parking.core.data.zone.Zone
import java.util.concurrent.CopyOnWriteArrayList
import searchresult.Address
import searchresult.Suggestion

class ZoneRoutes(server: StubServer) {
    val zones = CopyOnWriteArrayList(
        listOf(
            zone(1, "1201", "Tryon St North", "301 N Tryon St", "28202", 35.2280, -80.8420, OccupancyLevel.HIGH, 40, 10),
            zone(2, "1202", "College St", "200 N College St", "28202", 35.2262, -80.8445, OccupancyLevel.MEDIUM, 30, 18).apply { type = "space" },
            zone(3, "1305", "Elizabeth Ave", "1000 Elizabeth Ave", "28204", 35.2150, -80.8300, OccupancyLevel.LOW, 20, 18)
                .apply { paymentMethods = arrayListOf("visa", "mastercard", "amex", "wallet") },
            zone(4, "1410", "South End Garage", "1500 S Tryon St", "28203", 35.2120, -80.8580, null, 0, 0),
            zone(5, "1501", "Stadium Lot A", "800 S Mint St", "28202", 35.2255, -80.8530, null, 0, 0),
            zone(6, "1502", "Stadium Lot B", "800 S Mint St", "28202", 35.2255, -80.8530, null, 0, 0).apply { paymentMethods = arrayListOf("wallet") },
            zone(7, "2001", "EV Hub", "100 E Trade St", "28202", 35.2270, -80.8410, null, 0, 0).apply {
                chargingZones = listOf(ChargingZone("ocpi_location"))
                notifications = emptyList()
            },
        ),
    )

    val addresses = CopyOnWriteArrayList(
        listOf(
            Suggestion("a1", "600 S Tryon St", Address("600 S Tryon St", "Charlotte", "28202"), 35.2235, -80.8490),
            Suggestion("a2", "1000 Elizabeth Ave", Address("1000 Elizabeth Ave", "Charlotte", "28204"), 35.2152, -80.8305),
            Suggestion("a3", "200 E Trade St", Address("200 E Trade St", "Charlotte", "28202"), 35.2275, -80.8405),
        ),
    )

    @Volatile
    var mapConfig = MapConfig(
        minZoom = 10,
        defaultCoordinates = 35.2271 to -80.8431,
        styleUrl = "mapbox://styles/mapbox/streets-v12",
        showNearbyZones = true,
        poiEnabled = true,
        regionCode = "US",
        staticPoisData = """{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Point",""" +
            """"coordinates":[-80.8395,35.2295]},"properties":{"name":"Levine Garage","title":"Levine Garage",""" +
            """"address":"200 N Brevard St","spaces":120,"link":"https://example.com/levine","link_title":{"en":"Book and pay"}}}]}""",
        poiCategories = listOf(PoiCategory("Garage")),
    )

    init {
        server.route("GET", "zones/map-config") { mapConfig }
        server.route("GET", "zones/nearby") { request ->
            val at = Point.fromLngLat(request.query.getValue("lng").toDouble(), request.query.getValue("lat").toDouble())
            val radius = request.query["radius"]?.toDouble() ?: 1000.0
            zones.map { it.copy().apply { distance = TurfMeasurement.distance(at, point(it), "meters").toFloat() } }
                .filter { it.distance <= radius }.sortedBy { it.distance }
        }
        server.route("GET", "zones/recent") { server.sessions.sessions.reversed().map { it.zone }.distinctBy { it.id } }
        server.route("GET", "zones/{id}") { zone(it.params[0].toLong()) }
        server.route("GET", "zones") { request ->
            val q = request.query["q"].orEmpty().trim()
            zones.filter { it.number == q || it.location.postalCode == q || (q.length > 2 && it.name.orEmpty().contains(q, true)) }
        }
        server.route("GET", "addresses") { request ->
            val q = request.query["q"].orEmpty().trim()
            addresses.filter { q.isNotEmpty() && it.name.contains(q, true) }.take(request.query["limit"]?.toInt() ?: 10)
        }
    }

    fun zone(id: Long) = zones.firstOrNull { it.id == id } ?: throw HttpError(404, "no zone $id")

    private fun point(zone: Zone) = Point.fromLngLat(zone.location.lng, zone.location.lat)

    private fun zone(id: Long, number: String, name: String, address: String, postalCode: String, lat: Double, lng: Double, level: OccupancyLevel?, total: Int, occupied: Int) =
        Zone(
            id = id, number = number, name = name, isOpen = true,
            location = Location(address = address, city = "Charlotte", country = "US", lat = lat, lng = lng, postalCode = postalCode, state = "NC"),
            settings = Zone.Settings(parkingEnabled = true, extensionsEnabled = true),
            occupancy = level?.let { Zone.Occupancy(true, occupied, total, it) },
        )
}
