/*
 * Declares the Retrofit calls for gated parking and EV charging; each returns an unexecuted Call.
 * Both POST bodies name a payment by its kind and an optional id, as StartSessionBody does, but
 * carry no quote.
 */
package io.parking.core.data.session.opensession

import io.parking.core.data.session.Session
import io.parking.core.data.user.GatedToken
import io.parking.core.data.zone.cpolocation.CpoLocation
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Open sessions: gated parking (a gate code, paid on leaving) and EV charging. */
interface OpenSessionService {
    /** Registers the account for gated parking, paid with the given method; answers its gate code. */
    @POST("gated-parking")
    fun registerGatedParking(@Body body: PaymentBody): Call<GatedToken>

    @GET("cpo-locations")
    fun getCpoLocations(): Call<List<CpoLocation>>

    /** Starts charging at a connector of a charging point; answers the open session. */
    @POST("ev-sessions")
    fun startEvCharging(@Body body: EvChargingBody): Call<Session>

    data class PaymentBody(val paymentType: String, val paymentMethodId: Long?)

    /**
     * locationId, evseUid and connectorId together pick the connector. The answer is a Session,
     * not OpenSessionDetails.
     */
    data class EvChargingBody(val locationId: String, val evseUid: String, val connectorId: String, val paymentType: String, val paymentMethodId: Long?)
}
