package io.parking.core.data.user

import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class UserRepository @Inject constructor(private val userService: UserService) {
    fun load() = userService.getUser().asLiveData()
}
