/*
 * Models a zone as a Room entity in table zones. The nested Location, Settings and Occupancy are
 * flattened into its columns, and the lists and the level are stored as JSON text by the listed
 * type converters. The same class serves as both the ZoneService answer and the stored row.
 * distance is declared in the class body, so equals, hashCode, toString and copy skip it, and a
 * copy starts at 0.
 */
package io.parking.core.data.zone

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import io.parking.core.R
import io.parking.core.data.db.StringArrayListTypeConverter

/** A parking zone, stored in table zones. nearby marks the zones of the last nearby search. */
@Entity(tableName = "zones")
@TypeConverters(NotificationTypeConverter::class, ChargingZoneConverter::class, OccupancyLevelTypeConverter::class, StringArrayListTypeConverter::class)
data class Zone(
    @PrimaryKey var id: Long = 0,
    var uuid: String? = null,
    var info: String? = null,
    var type: String? = null,
    var nearby: Boolean = false,
    var isGated: Boolean = false,
    var name: String? = null,
    var number: String = "",
    var notifications: List<Notification>? = null,
    var operatorName: String? = null,
    var phoneNumber: String? = null,
    var paymentMethods: ArrayList<String>? = null,
    var chargingZones: List<ChargingZone>? = null,
    var chargingPorts: List<ChargingZone>? = null,
    var timeZone: String? = null,
    var isOpen: Boolean = false,
    var updated: Long = 0,
    @Embedded var location: Location = Location(),
    @Embedded var settings: Settings = Settings(),
    @Embedded var occupancy: Occupancy? = null
) {
    /** Metres from the point of the search that found the zone (0: not a nearby search); not stored. */
    @Ignore
    var distance: Float = 0f

    /**
     * Embedded, so each flag is its own column of zones; all default to false.
     */
    data class Settings(
        val alphaNumericSpacesEnabled: Boolean = false,
        val extensionsEnabled: Boolean = false,
        val stopParkingEnabled: Boolean = false,
        val smsEnabled: Boolean = false,
        val smsReceiptsEnabledByDefault: Boolean = false,
        val smsRemindersEnabledByDefault: Boolean = false,
        val parkingEnabled: Boolean = false,
        val isCommercial: Boolean = false
    )

    /**
     * Embedded and nullable: Room reads it back as null when all its columns are null.
     */
    data class Occupancy(val open: Boolean, val spacesOccupied: Int?, val spacesTotal: Int?, val occupancyLevel: OccupancyLevel?)
}

/**
 * lat and lng default to 0.0, so a zone sent without coordinates sits at 0,0 instead of having
 * none.
 */
data class Location(
    val address: String? = null,
    val cc: String? = null,
    val city: String? = null,
    val country: String? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val postalCode: String? = null,
    val state: String? = null
)

/** A notice shown for a zone or space; a required one is shown when the zone is closed. */
data class Notification(val message: String?, val required: Boolean, val freeParkingAllowed: Boolean)

/** A charging area of a zone, e.g. type "ocpi_location". */
data class ChargingZone(val type: String?)

/** How full a zone is; icon names the map image, iconResourceId its drawable. */
enum class OccupancyLevel(val icon: String, val iconResourceId: Int) {
    /**
     * The level is stored by its constant name, so renaming a constant breaks reading rows already
     * stored.
     */
    HIGH("highAvailabilityZone", R.drawable.high_availability_zone),
    MEDIUM("mediumAvailabilityZone", R.drawable.medium_availability_zone),
    LOW("lowAvailabilityZone", R.drawable.low_availability_zone)
}
