package io.parking.core.data.user

import retrofit2.Call
import retrofit2.http.GET

interface UserService {
    @GET("user")
    fun getUser(): Call<User>
}
