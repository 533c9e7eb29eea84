/*
 * Wraps UserService. Every method but one gives LiveData through asLiveData, with no caching.
 */
package io.parking.core.data.user

import io.parking.core.data.api.asLiveData
import io.parking.core.data.api.asResource
import javax.inject.Inject

class UserRepository @Inject constructor(private val service: UserService) {
    fun load() = service.getUser().asLiveData()

    fun updateSmsPreferences(preferences: UserService.SmsPreferences) = service.updateSmsPreferences(preferences).asLiveData()

    /**
     * Suspends and returns asResource's result directly instead of LiveData, so it must be called
     * from a coroutine.
     */
    suspend fun getPCITokenAsync() = service.getPCIToken().asResource()

    fun update(updates: UserService.UserUpdates) = service.update(updates).asLiveData()

    fun delete() = service.delete().asLiveData()
}
