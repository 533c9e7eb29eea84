// Stands in for the back end's vehicle service (io.parking.core.data.vehicle.VehicleService): the user's vehicles.
package io.parking.server

import io.parking.core.data.vehicle.Jurisdiction
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleService.VehicleBody
import java.util.concurrent.CopyOnWriteArrayList

class VehicleRoutes(server: StubServer) {
    val vehicles = CopyOnWriteArrayList<Vehicle>()

    fun add(plate: String, nickname: String? = null, state: String? = null) = Vehicle(vehicles.size + 1L, plate, nickname, state?.let(::Jurisdiction)).also { vehicles += it }

    init {
        server.route("GET", "vehicles") { vehicles }
        server.route("GET", "vehicles/{id}") { vehicle(it.params[0].toLong()) }
        server.route("POST", "vehicles") { it.body(VehicleBody::class.java).run { add(licensePlateNumber, nickname, state) } }
    }

    fun vehicle(id: Long) = vehicles.firstOrNull { it.id == id } ?: throw HttpError(404, "no vehicle $id")
}
