// Stands in for the back end's session service (io.parking.core.data.session.SessionService): the user's
// sessions and saved quick parks.
package io.parking.server

import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService.LorvoTorSessionBody
import io.parking.core.data.session.SessionService.QPSavedSessionResponse
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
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
            id, zone(zoneId), start, end, end, spaceId?.let { Space(it, it.toString(), zoneId) }, Vehicle(7, "ABC1234"),
            total = (minutes ?: 0) * 2f / 60, currency = "USD", entryexittype = entryexittype, platformSessionId = entryexittype?.let { "P$id" }
        )
        sessions += session
        return session
    }

    private fun zone(id: Long) = server.zones.zones.first { it.id == id }.copy(timeZone = "America/New_York")

    init {
        server.route("GET", "sessions") { if (signedIn) sessions else throw HttpError(401, "signed out") }
        server.route("GET", "sessions/{id}") { request -> sessions.firstOrNull { it.id.toString() == request.params[0] } ?: throw HttpError(404, "no session") }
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
