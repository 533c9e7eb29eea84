/*
 * Retrofit endpoints for rates: a zone's rate for a space or vehicle, the rate for adding time to
 * a session from either engine, and the legacy engine's source.
 */
package io.parking.core.data.rate

import ratesource.RateSource
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit leaves out a null spaceId or vehicleId query parameter, but ev is always sent.
 */
interface RateService {
    /** The zone's rate for the space or vehicle; [ev]: its EV charging rate. */
    @GET("zones/{zoneId}/rates")
    fun getRate(@Path("zoneId") zoneId: Long, @Query("spaceId") spaceId: Long?, @Query("vehicleId") vehicleId: Long?, @Query("ev") ev: Boolean): Call<Rate>

    /** The rate to add time to session [id] with, from the session's end ([Rate.createdAt]). */
    @GET("sessions/{id}/rates")
    fun getRateForSession(@Path("id") id: Long): Call<Rate>

    /** The same from the legacy rate engine. */
    @GET("sessions/{id}/rates/legacy")
    fun getLegacyRateForSession(@Path("id") id: Long): Call<Rate>

    /** Where the legacy rate engine takes its rates from. */
    @GET("rates/legacy/source")
    fun getLegacyRateSource(): Call<RateSource>
}
