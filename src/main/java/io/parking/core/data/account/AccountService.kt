/*
 * Retrofit endpoints, relative to the client's base URL, for the account's session status and for
 * registering this device.
 */
package io.parking.core.data.account

import model.SessionData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AccountService {
    @GET("account/status")
    fun status(): Call<SessionData>

    @POST("devices")
    fun registerDevice(@Body body: DeviceBody): Call<Unit>

    data class DeviceBody(val deviceId: String?, val appId: String)
}
