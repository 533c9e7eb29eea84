// Stands in for the back end's session service (io.parking.core.data.session.SessionService): the user's
// sessions and saved quick parks. Paying a quote starts its session (a card must be one of the user's, a wallet pays
// from its balance); paying an extension's quote moves the session's end. Sessions go out with their times at their
// zone's offset, as the back end sends them.
package io.parking.server

import extensions.zoneTime
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService.LorvoTorSessionBody
import io.parking.core.data.session.SessionService.QPSavedSessionResponse
import io.parking.core.data.session.SessionService.StartSessionBody
import io.parking.core.data.session.SessionService.UpdateSessionBody
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Jurisdiction
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.zone.Zone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.threeten.bp.OffsetDateTime

class SessionRoutes(private val server: StubServer) {
    val sessions = CopyOnWriteArrayList<Session>()
    val savedSessions = CopyOnWriteArrayList<QPSavedSessionResponse>()
    private val ids = AtomicLong(100)

    /** False: the sign-in has expired, and the sessions are refused (401). */
    @Volatile
    var signedIn = true

    /** A session in zone [zoneId] bought from [start] for [minutes] (none: an open session of [entryexittype]). */
    fun park(zoneId: Long, start: OffsetDateTime, minutes: Long?, entryexittype: String? = null, spaceId: Long? = null): Session {
        val id = ids.incrementAndGet()
        val end = minutes?.let { start.plusMinutes(it) }
        val session = Session(
            id, zone(zoneId), start, end, end, spaceId?.let { Space(it, it.toString(), zoneId) }, Vehicle(7, "ABC1234", jurisdiction = Jurisdiction("NC")),
            total = (minutes ?: 0) * 2f / 60, currency = "USD", entryexittype = entryexittype, platformSessionId = entryexittype?.let { "P$id" }
        )
        sessions += session
        return session
    }

    private fun zone(id: Long) = server.zones.zones.first { it.id == id }.copy(timeZone = "America/New_York")

    /** [session] as the back end sends it: with its fees, and its times at its zone's offset. */
    fun sent(session: Session): Session = server.openSessions.withFees(session).run {
        copy(startTime = at(startTime, zone), endTime = endTime?.let { at(it, zone) }, initialPurchasedEndTime = initialPurchasedEndTime?.let { at(it, zone) })
    }

    /** [time] at [zone]'s offset, as the back end sends a session's times. */
    fun at(time: OffsetDateTime, zone: Zone): OffsetDateTime = time.atZoneSameInstant(zone.zoneTime).toOffsetDateTime()

    fun session(id: Long) = sessions.firstOrNull { it.id == id } ?: throw HttpError(404, "session_not_found")

    fun active() = sessions.filter { it.endTime?.isAfter(OffsetDateTime.now()) == true }

    private fun start(body: StartSessionBody): Session {
        val issued = server.quotes.quote(body.quoteId)
        if (body.paymentType == "card" && server.payments.cards.none { it.id == body.paymentMethodId }) throw HttpError(402, "payment_failed")
        val quote = issued.quote
        return Session(
            ids.incrementAndGet(), zone(quote.zoneId!!), quote.startTime, quote.endTime, quote.endTime,
            issued.request.spaceId?.let { server.spaces.space(it) }, issued.request.vehicleId?.let { server.vehicles.vehicle(it) },
            total = quote.total, currency = quote.currency, card = server.payments.cards.firstOrNull { body.paymentType == "card" && it.id == body.paymentMethodId },
        ).also { if (body.paymentType == "wallet") server.wallets.pay(body.paymentMethodId, quote.total); sessions += it }
    }

    private fun extend(session: Session, quoteId: Long): Session {
        val quote = server.quotes.quote(quoteId).quote
        if (quote.sessionId != session.id) throw HttpError(400, "invalid_session")
        return session.copy(endTime = quote.endTime, total = session.total + quote.total).also { sessions[sessions.indexOf(session)] = it }
    }

    init {
        server.route("GET", "sessions") { if (signedIn) sessions.map(::sent) else throw HttpError(401, "signed out") }
        server.route("GET", "sessions/{id}") { sent(session(it.params[0].toLong())) }
        server.route("POST", "sessions") { start(it.body(StartSessionBody::class.java)) }
        server.route("PUT", "sessions/{id}") { request -> extend(session(request.params[0].toLong()), request.body(UpdateSessionBody::class.java).quoteId) }
        server.route("GET", "saved-sessions") { savedSessions }
        server.route("POST", "saved-sessions") { request ->
            val body = request.body(LorvoTorSessionBody::class.java)
            QPSavedSessionResponse(
                "qp${ids.incrementAndGet()}", body.savedSessionId, body.parkTime, zone(body.zoneId.toLong()), body.spaceId.toLongOrNull(), body.spaceLPN.toLongOrNull()
            ).also { savedSessions += it }
        }
        server.route("DELETE", "saved-sessions/{id}") { request ->
            savedSessions.firstOrNull { it.id == request.params[0] }?.also { savedSessions -= it } ?: throw HttpError(404, "no quick park")
        }
    }
}
