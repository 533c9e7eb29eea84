/*
 * Declares Retrofit lookups for spaces: all spaces of a zone, one space by its number, or one by
 * its id. The number is a @Path value, so Retrofit URL-encodes it.
 */
package io.parking.core.data.space

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface SpaceService {
    @GET("zones/{zoneId}/spaces")
    fun getSpaces(@Path("zoneId") zoneId: Long): Call<List<Space>>

    /** The space of the zone with [number]; 404 when there is none. */
    @GET("zones/{zoneId}/spaces/{number}")
    fun findSpace(@Path("zoneId") zoneId: Long, @Path("number") number: String): Call<Space>

    /** The space as it is now (isOpen: available). */
    @GET("spaces/{id}")
    fun getSpace(@Path("id") id: Long): Call<Space>
}
