package io.parking.core.data.rate

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RateService {
    /** The zone's rate for the space or vehicle; [ev]: its EV charging rate. */
    @GET("zones/{zoneId}/rates")
    fun getRate(@Path("zoneId") zoneId: Long, @Query("spaceId") spaceId: Long?, @Query("vehicleId") vehicleId: Long?, @Query("ev") ev: Boolean): Call<Rate>
}
