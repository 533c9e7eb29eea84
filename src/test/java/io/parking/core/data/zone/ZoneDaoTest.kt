/*
 * Round-trips zones through an in-memory ParkingDb using the ZoneDao queries, and checks how
 * updateNearby and clearNearbyZones keep the nearby flag in step with the latest given set.
 */
package io.parking.core.data.zone

import io.parking.core.data.read
import io.parking.core.data.testDb
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoneDaoTest {
    private val db = testDb()
    private val dao = db.zoneDao()

    /**
     * Fills the lists and nested objects, so equality after reading back shows they survive
     * storage.
     */
    private val full = Zone(
        id = 1, uuid = "u1", number = "101", name = "Main St", updated = 5, isGated = true,
        notifications = listOf(Notification("Closed Sundays", true, false)), paymentMethods = arrayListOf("visa"),
        chargingZones = listOf(ChargingZone("ocpi_location")), location = Location(address = "1 Main St", lat = 45.5, lng = -73.6),
        settings = Zone.Settings(smsEnabled = true, isCommercial = true), occupancy = Zone.Occupancy(true, 3, 10, OccupancyLevel.LOW)
    )

    // Null lists and occupancy must come back null; an occupancy with only open=false must not.
    private val bare = Zone(id = 2, number = "102", updated = 5)
    private val emptyOccupancy = Zone(id = 3, number = "103", occupancy = Zone.Occupancy(false, null, null, null))

    @Test
    fun zonesReadBackByIdUuidAndNumber() {
        dao.insert(listOf(full, bare, emptyOccupancy))
        assertEquals(full, dao.findById(1L, 0).read())
        assertEquals(full, dao.findById("u1", 0).read())
        // Lookup by number returns a list rather than a single zone.
        assertEquals(listOf(bare), dao.findByNumber("102", 0).read())
        assertEquals(null, dao.findById(1L, 5).read())
        // getZoneById reads synchronously, without LiveData.
        assertEquals(emptyOccupancy, dao.getZoneById(3))
    }

    @Test
    fun updateNearbyKeepsOnlyTheGivenZonesNearby() {
        // Taken before any update, so each read shows the query's latest result.
        val nearby = dao.getNearbyZones()
        dao.updateNearby(listOf(full, bare))
        // The second call replaces the first set, so only zone 3 stays flagged nearby.
        dao.updateNearby(listOf(emptyOccupancy))
        assertEquals(listOf(emptyOccupancy.copy(nearby = true)), nearby.read())
        // Zone 1 is still stored, with its flag cleared, so updateNearby also writes the zones it
        // is given.
        assertEquals(false, dao.findByIdAsEntity(1)!!.nearby)
        dao.clearNearbyZones()
        assertEquals(emptyList<Zone>(), nearby.read())
    }
}
