// Stands in for the back end's space service (io.parking.core.data.space.SpaceService): the spaces of each
// space-type zone, numbered 1 to 12; a space is open until a session takes it.
package io.parking.server

import io.parking.core.data.space.Space

class SpaceRoutes(private val server: StubServer) {
    init {
        server.route("GET", "zones/{zoneId}/spaces") { spaces(it.params[0].toLong()) }
        server.route("GET", "zones/{zoneId}/spaces/{number}") { request ->
            spaces(request.params[0].toLong()).firstOrNull { it.number == request.params[1] } ?: throw HttpError(404, "no space ${request.params[1]}")
        }
        server.route("GET", "spaces/{id}") { space(it.params[0].toLong()) }
    }

    /** Space [id] (zone id × 100 + number), open unless an active session is on it. */
    fun space(id: Long): Space {
        val zone = server.zones.zone(id / 100)
        if (zone.type != "space" || id % 100 !in 1..12) throw HttpError(404, "no space $id")
        return Space(id, (id % 100).toString(), zone.id, server.sessions.active().none { it.space?.id == id })
    }

    private fun spaces(zoneId: Long) = if (server.zones.zone(zoneId).type == "space") (1..12L).map { space(zoneId * 100 + it) } else emptyList()
}
