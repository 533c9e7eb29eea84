/*
 * Data classes that describe the map's remote settings. Every constructor field has a default, so
 * a missing value falls back to zero, false or null. The nested classes group occupancy and
 * charging options. PoiCategory carries a name plus an icon resource that is set after
 * construction.
 */
package config

/** The map's remote configuration (the back end's zones/map-config). */
data class MapConfig(
    val minZoom: Int = 0,
    /** Latitude and longitude the map starts on when no location is known. */
    val defaultCoordinates: Pair<Double, Double>? = null,
    val styleUrl: String? = null,
    val showNearbyZones: Boolean? = null,
    val evChargingEnabled: Boolean = false,
    val occupancySettings: OccupancySettings? = null,
    val poiEnabled: Boolean = false,
    val regionCode: String? = null,
    /** GeoJSON of the points of interest. */
    val staticPoisData: String? = null,
    val availabilityEnabled: Boolean = false,
    val poiCategories: List<PoiCategory>? = null,
    val chargingSettings: ChargingSettings? = null,
) {
    data class OccupancySettings(val refreshInterval: Long)

    data class ChargingSettings(val showChargingFilter: Boolean, val paymentEnabled: Boolean?)
}

/** A kind of point of interest, shown in the map legend with its icon. */
data class PoiCategory(val name: String) {
    /**
     * It is declared in the body, not the constructor, so the data class's equals, hashCode and
     * copy ignore it. It stays zero until setIconRes is called.
     */
    var iconRes = 0
        private set

    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
    }
}
