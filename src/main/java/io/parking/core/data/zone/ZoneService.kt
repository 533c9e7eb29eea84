/*
 * Declares Retrofit calls to find zones near a point, by text, by id and by recent use, and to
 * read the map settings. The query values go out as the parameters lat, lng, radius and q, which
 * Retrofit URL-encodes.
 */
package io.parking.core.data.zone

import config.MapConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ZoneService {
    /** Zones within [radius] metres of the point, each with its distance. */
    @GET("zones/nearby")
    fun nearby(@Query("lat") lat: Double, @Query("lng") lng: Double, @Query("radius") radius: Int): Call<List<Zone>>

    /** Zones whose number, postal code or name matches [query]. */
    @GET("zones")
    fun search(@Query("q") query: String): Call<List<Zone>>

    @GET("zones/{id}")
    fun zone(@Path("id") id: Long): Call<Zone>

    /** The zones of the user's latest sessions, newest first. */
    @GET("zones/recent")
    fun recent(): Call<List<Zone>>

    @GET("zones/map-config")
    fun mapConfig(): Call<MapConfig>
}
