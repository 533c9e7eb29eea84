package io.parking.core.data.session

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface SessionService {
    @GET("sessions")
    fun getSessions(): Call<List<Session?>?>

    @PUT("sessions/{id}")
    fun updateSession(@Path("id") sessionId: Long, @Body body: UpdateSessionBody): Call<Session>

    data class UpdateSessionBody(val quoteId: Long)
}
