// Stands in for the back end's session service (io.parking.core.data.session.SessionService): paying a quote
// starts its session (a card must be one of the user's), paying an extension's quote moves the session's end.
package io.parking.server

import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService.StartSessionBody
import io.parking.core.data.session.SessionService.UpdateSessionBody
import java.util.concurrent.CopyOnWriteArrayList
import org.threeten.bp.OffsetDateTime

class SessionRoutes(private val server: StubServer) {
    val sessions = CopyOnWriteArrayList<Session>()

    init {
        server.route("GET", "sessions") { sessions }
        server.route("GET", "sessions/{id}") { session(it.params[0].toLong()) }
        server.route("POST", "sessions") { start(it.body(StartSessionBody::class.java)) }
        server.route("PUT", "sessions/{id}") { request -> extend(session(request.params[0].toLong()), request.body(UpdateSessionBody::class.java).quoteId) }
    }

    fun session(id: Long) = sessions.firstOrNull { it.id == id } ?: throw HttpError(404, "session_not_found")

    fun active() = sessions.filter { it.endTime?.isAfter(OffsetDateTime.now()) == true }

    private fun start(body: StartSessionBody): Session {
        val issued = server.quotes.quote(body.quoteId)
        if (body.paymentType == "card" && server.payments.cards.none { it.id == body.paymentMethodId }) throw HttpError(402, "payment_failed")
        val quote = issued.quote
        return Session(
            sessions.size + 1L, server.zones.zone(quote.zoneId!!), quote.startTime, quote.endTime, quote.endTime,
            space = issued.request.spaceId?.let { server.spaces.space(it) }, vehicle = issued.request.vehicleId?.let { server.vehicles.vehicle(it) },
            total = quote.total, currency = quote.currency,
        ).also { sessions += it }
    }

    private fun extend(session: Session, quoteId: Long): Session {
        val quote = server.quotes.quote(quoteId).quote
        if (quote.sessionId != session.id) throw HttpError(400, "invalid_session")
        return session.copy(endTime = quote.endTime, total = session.total + quote.total).also { sessions[sessions.indexOf(session)] = it }
    }
}
