package io.parking.core.data.session

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SessionService {
    @GET("sessions")
    fun getSessions(): Call<List<Session?>?>

    @PUT("sessions/{id}")
    fun updateSession(@Path("id") sessionId: Long, @Body body: UpdateSessionBody): Call<Session>

    data class UpdateSessionBody(val quoteId: Long)

    /** Pays quote [StartSessionBody.quoteId] with the payment method and starts its session. */
    @POST("sessions")
    fun startSession(@Body body: StartSessionBody): Call<Session>

    /** [paymentType]: the method's kind (card, wallet, paypal, googlepay); [paymentMethodId] its id on the back end. */
    data class StartSessionBody(val quoteId: Long, val paymentType: String, val paymentMethodId: Long?)
}
