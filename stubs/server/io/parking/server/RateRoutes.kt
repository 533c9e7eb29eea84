// Stands in for the back end's rate service (io.parking.core.data.rate.RateService): each zone has an hourly
// rate, [DEFAULT_HOURLY] unless set; its increments and shortcuts cost that rate for their minutes. A session's rate
// (to add time with) starts at the session's end and is closed while its zone is.
package io.parking.server

import io.parking.core.data.rate.Rate
import ratesource.RateSource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.threeten.bp.OffsetDateTime

class RateRoutes(private val server: StubServer) {
    /** Hourly rates by zone id. */
    val hourly = ConcurrentHashMap<Long, Float>()

    /** The session rates asked for, in order: "rates" (the rate engine's) or "rates/legacy" (the legacy engine's). */
    val sessionRatesAsked = CopyOnWriteArrayList<String>()

    /** While set, session rates are refused with this HTTP status. */
    @Volatile var sessionRateStatus: Int? = null

    init {
        server.route("GET", "zones/{zoneId}/rates") { rate(server.zones.zone(it.params[0].toLong()).id) }
        server.route("GET", "sessions/{id}/rates") { sessionRate(it.params[0].toLong(), "rates") }
        server.route("GET", "sessions/{id}/rates/legacy") { sessionRate(it.params[0].toLong(), "rates/legacy") }
        server.route("GET", "rates/legacy/source") { RateSource("zone rates") }
    }

    /** What [minutes] of parking in zone [zoneId] cost. */
    fun fee(zoneId: Long, minutes: Long) = Math.round((hourly[zoneId] ?: DEFAULT_HOURLY) * minutes / 60f * 100) / 100f

    private fun sessionRate(id: Long, asked: String) = server.sessions.session(id).let { session ->
        sessionRatesAsked += asked
        sessionRateStatus?.let { throw HttpError(it, "rates_unavailable") }
        rate(session.zone.id).copy(createdAt = session.endTime.toString(), isOpen = server.zones.zone(session.zone.id).isOpen)
    }

    private fun rate(zoneId: Long) = Rate(
        name = "$%.2f / h".format(hourly[zoneId] ?: DEFAULT_HOURLY), createdAt = OffsetDateTime.now().toString(), timezone = "America/New_York",
        hasValidRates = true, increments = Rate.Increments(INCREMENTS.map { Rate.Increment(it, Rate.Fees(fee(zoneId, it))) }),
        shortcuts = listOf(60, 120).map { Rate.Shortcut("${it / 60}h", "${it / 60} h", duration = it, parkingFee = fee(zoneId, it.toLong())) }, currency = "USD",
    )

    private companion object {
        const val DEFAULT_HOURLY = 2f
        val INCREMENTS = listOf(30L, 60L, 120L, 240L)
    }
}
