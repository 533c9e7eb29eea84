/*
 * Starts rate requests for a zone or a session; each returns LiveData that begins as LOADING and
 * ends with the rate or an error.
 */
package io.parking.core.data.rate

import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class RateRepository @Inject constructor(private val service: RateService) {
    fun rate(zoneId: Long, spaceId: Long?, vehicleId: Long?, ev: Boolean) = service.getRate(zoneId, spaceId, vehicleId, ev).asLiveData()

    fun getRateForSession(id: Long) = service.getRateForSession(id).asLiveData()

    fun getLegacyRateForSession(id: Long) = service.getLegacyRateForSession(id).asLiveData()

    fun getLegacyRateSource() = service.getLegacyRateSource().asLiveData()
}
