package io.parking.core.data.session

import io.parking.core.data.zone.Zone
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SessionService {
    @PUT("sessions/{id}")
    fun updateSession(@Path("id") sessionId: Long, @Body body: UpdateSessionBody): Call<Session>

    /** The user's sessions, active and recent. */
    @GET("sessions")
    fun getSessions(): Call<List<Session>>

    @GET("sessions/{id}")
    fun getSession(@Path("id") sessionId: Long): Call<Session>

    @GET("saved-sessions")
    fun getSavedSessions(): Call<List<QPSavedSessionResponse>>

    @POST("saved-sessions")
    fun saveSession(@Body body: LorvoTorSessionBody): Call<QPSavedSessionResponse>

    /** Answers the quick park it deleted. */
    @DELETE("saved-sessions/{id}")
    fun deleteSavedSession(@Path("id") id: String): Call<QPSavedSessionResponse>

    data class UpdateSessionBody(val quoteId: Long)

    /** A quick park to save: parkTime minutes in the zone, on the space, for the vehicle (spaceLPN) of session savedSessionId. */
    data class LorvoTorSessionBody(val parkTime: Long, val spaceLPN: String, val spaceId: String, val zoneId: String, val savedSessionId: String)

    /** A saved quick park, made from session sessionId. */
    data class QPSavedSessionResponse(
        val id: String,
        val sessionId: String,
        val parkTime: Long,
        val zone: Zone,
        val spaceId: Long? = null,
        val vehicleId: Long? = null
    )

    /** Pays quote [StartSessionBody.quoteId] with the payment method and starts its session. */
    @POST("sessions")
    fun startSession(@Body body: StartSessionBody): Call<Session>

    /** [paymentType]: the method's kind (card, wallet, paypal, googlepay); [paymentMethodId] its id on the back end. */
    data class StartSessionBody(val quoteId: Long, val paymentType: String, val paymentMethodId: Long?)
}
