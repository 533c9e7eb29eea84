package io.parking.core.data.user

import io.parking.core.data.auth.PCIToken
import retrofit2.Call
import retrofit2.http.GET

interface UserService {
    @GET("user")
    fun getUser(): Call<User>

    @GET("user/pci-token")
    fun getPCIToken(): Call<PCIToken>
}
