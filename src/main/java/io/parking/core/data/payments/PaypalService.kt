/*
 * Loads and links the user's PayPal account through one endpoint: GET returns the account, and
 * POST with an email links one.
 */
package io.parking.core.data.payments

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface PaypalService {
    @GET("paypal")
    fun get(): Call<PaypalAccount>

    @POST("paypal")
    fun link(@Body body: PaypalAccount): Call<PaypalAccount>
}

/** The user's linked PayPal account. */
data class PaypalAccount(val id: Long = 0, val email: String)

class PaypalRepository @Inject constructor(private val service: PaypalService) {
    fun load(): LiveData<Resource<PaypalAccount>> = service.get().asLiveData()

    /**
     * Only the email is sent; the id keeps its default of 0.
     */
    fun link(email: String) = service.link(PaypalAccount(email = email)).asLiveData()
}
