/*
 * Wraps VehicleService calls in LiveData through asLiveData. The list is not cached, so every call
 * builds a new request.
 */
package io.parking.core.data.vehicle

import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class VehicleRepository @Inject constructor(private val service: VehicleService) {
    fun vehicles() = service.getVehicles().asLiveData()

    fun vehicle(id: Long) = service.getVehicle(id).asLiveData()

    fun add(body: VehicleService.VehicleBody) = service.addVehicle(body).asLiveData()
}
