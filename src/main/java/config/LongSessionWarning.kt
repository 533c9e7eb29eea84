package config

import io.parking.core.data.zone.cpolocation.LanguageAndText

/** Warns of open sessions of [type] ("qrgated", "ocpi_ev") running longer than [maxHours]; messages by language. */
data class LongSessionWarning(val type: String = "", val maxHours: Int? = null, val messages: List<LanguageAndText>? = null)
