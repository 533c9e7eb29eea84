/*
 * Declares the Retrofit calls for parking sessions: starting, changing, stopping and validating a
 * session, mailing its receipt, keeping quick parks and reading an open session. Each method
 * returns an unexecuted Call, so the caller decides when and where it runs. Sessions are addressed
 * by Long ids, while quick parks and open sessions use String ids. The nested data classes are the
 * request and response bodies. The start and update bodies carry no amount; their quote id is the
 * only thing that names what is bought.
 */
package io.parking.core.data.session

import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.zone.Zone
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SessionService {
    /**
     * Puts the session onto quote quoteId and answers the changed session. Unlike startSession, it
     * sends no payment method.
     */
    @PUT("sessions/{id}")
    fun updateSession(@Path("id") sessionId: Long, @Body body: UpdateSessionBody): Call<Session>

    /** The user's sessions, active and recent. */
    @GET("sessions")
    fun getSessions(): Call<List<Session>>

    @GET("sessions/{id}")
    fun getSession(@Path("id") sessionId: Long): Call<Session>

    @GET("saved-sessions")
    fun getSavedSessions(): Call<List<QPSavedSessionResponse>>

    /**
     * The body sends spaceId and zoneId as strings, while the answer gives spaceId as a Long and
     * the zone as a whole Zone.
     */
    @POST("saved-sessions")
    fun saveSession(@Body body: LorvoTorSessionBody): Call<QPSavedSessionResponse>

    /** Answers the quick park it deleted. */
    @DELETE("saved-sessions/{id}")
    fun deleteSavedSession(@Path("id") id: String): Call<QPSavedSessionResponse>

    /** Ends the session now. */
    @POST("sessions/{id}/stop")
    fun stopSession(@Path("id") sessionId: Long): Call<StopResponse>

    /** Mails the session's receipt to the account's email. */
    @POST("sessions/{id}/receipts")
    fun exportReceipt(@Path("id") sessionId: Long): Call<Unit>

    /** Applies a validation code (a discount the place parked at gives); answers the session with it. */
    @POST("sessions/{id}/validation")
    fun validateSession(@Path("id") sessionId: Long, @Body body: ValidationBody): Call<Session>

    /**
     * Takes platformSessionId, a string, not the Long id that the sessions/{id} calls use.
     */
    @GET("open-sessions/{id}")
    fun getOpenSession(@Path("id") platformSessionId: String): Call<OpenSessionDetails>

    data class UpdateSessionBody(val quoteId: Long)

    /** The stopped [session]; [canceled] when it was stopped before it began (nothing is charged). */
    data class StopResponse(val session: Session?, val canceled: Boolean?)

    data class ValidationBody(val code: String)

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
