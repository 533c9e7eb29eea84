// Stands in for the back end's rate service (io.parking.core.data.rate.RateService): each zone has an hourly
// rate, [DEFAULT_HOURLY] unless set; its increments and shortcuts cost that rate for their minutes.
package io.parking.server

import io.parking.core.data.rate.Rate
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.OffsetDateTime

class RateRoutes(private val server: StubServer) {
    /** Hourly rates by zone id. */
    val hourly = ConcurrentHashMap<Long, Float>()

    init {
        server.route("GET", "zones/{zoneId}/rates") { rate(server.zones.zone(it.params[0].toLong()).id) }
    }

    /** What [minutes] of parking in zone [zoneId] cost. */
    fun fee(zoneId: Long, minutes: Long) = Math.round((hourly[zoneId] ?: DEFAULT_HOURLY) * minutes / 60f * 100) / 100f

    private fun rate(zoneId: Long) = Rate(
        name = "$%.2f / h".format(hourly[zoneId] ?: DEFAULT_HOURLY), createdAt = OffsetDateTime.now().toString(), timezone = "America/New_York",
        hasValidRates = true, increments = Rate.Increments(INCREMENTS.map { Rate.Increment(it, Rate.Fees(fee(zoneId, it))) }),
        shortcuts = listOf(60, 120).map { Rate.Shortcut("${it / 60}h", "${it / 60} h", duration = it, parkingFee = fee(zoneId, it.toLong())) },
    )

    private companion object {
        const val DEFAULT_HOURLY = 2f
        val INCREMENTS = listOf(30L, 60L, 120L, 240L)
    }
}
