/*
 * Declares Retrofit calls to list, read and add the user's vehicles.
 */
package io.parking.core.data.vehicle

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface VehicleService {
    @GET("vehicles")
    fun getVehicles(): Call<List<Vehicle>>

    @GET("vehicles/{id}")
    fun getVehicle(@Path("id") id: Long): Call<Vehicle>

    /**
     * The body carries no id; the answered Vehicle carries the one assigned to it.
     */
    @POST("vehicles")
    fun addVehicle(@Body body: VehicleBody): Call<Vehicle>

    /** A vehicle to add: its plate, of region [state]; [commercial]: a business vehicle. */
    data class VehicleBody(val licensePlateNumber: String, val nickname: String?, val state: String?, val commercial: Boolean)
}
