package io.parking.core.data.zone.cpolocation

/** A text in one language. */
data class LanguageAndText(val language: String? = null, val text: String? = null)

/** An EV charging point of a charging location. */
class EvSes {
    enum class Status { AVAILABLE }
}

/** A connector of a charging point; standard is its OCPI name ("IEC_62196_T2", ...). */
data class Connectors(val standard: String)
