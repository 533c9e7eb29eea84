/*
 * Plain data classes for an EV charging location: each CpoLocation holds its EvSes, each EvSes its
 * Connectors, its Status and an optional Tariff. Every field but the ids has a default, so a
 * location with no charging points gets an empty list rather than null.
 */
package io.parking.core.data.zone.cpolocation

/** A text in one language. */
data class LanguageAndText(val language: String? = null, val text: String? = null)

/** An EV charging location (OCPI): its charging points; [zoneId] is the zone it is in. */
data class CpoLocation(val id: String, val zoneId: Long, val name: String? = null, val evses: List<EvSes> = emptyList(), val directions: ArrayList<LanguageAndText>? = null)

/** An EV charging point of a charging location, paid by its [tariff]. */
data class EvSes(val uid: String = "", val status: Status? = null, val connectors: List<Connectors> = emptyList(), val tariff: Tariff? = null) {
    /**
     * OUTOFORDER is written as one word, with no underscore.
     */
    enum class Status { AVAILABLE, CHARGING, OUTOFORDER }
}

/** A connector of a charging point; standard is its OCPI name ("IEC_62196_T2", ...), [maxPower] in kW. */
data class Connectors(val standard: String, val id: String = "1", val maxPower: Float = 0f)

/** A charging point's price: per kWh ([type] "energy") or per hour ("time"). */
data class Tariff(val type: String, val price: Float, val currency: String)
