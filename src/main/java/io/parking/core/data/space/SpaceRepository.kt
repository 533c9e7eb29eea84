/*
 * Turns each SpaceService call into observable LiveData through asLiveData. Nothing is cached, so
 * every call builds a fresh Call.
 */
package io.parking.core.data.space

import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class SpaceRepository @Inject constructor(private val service: SpaceService) {
    fun spaces(zoneId: Long) = service.getSpaces(zoneId).asLiveData()

    fun find(zoneId: Long, number: String) = service.findSpace(zoneId, number).asLiveData()

    fun space(id: Long) = service.getSpace(id).asLiveData()
}
