/*
 * Retrofit endpoints for the user's saved cards: list, fetch, add through the tokenized or the raw
 * route, update and delete, plus the brands the operator accepts.
 */
package io.parking.core.data.payments.cards

import io.parking.core.data.payments.AcceptedCardTypeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CardService {
    /**
     * Retrofit writes the Boolean into the qrCard query as true or false.
     */
    @GET("cards")
    fun getAll(@Query("qrCard") getQrCard: Boolean): Call<List<Card>>

    @GET("cards/{id}")
    fun get(@Path("id") id: Long): Call<Card?>

    /** [cardNumber] is the card's PCI token, not its number. */
    @POST("cards")
    fun add(@Body body: AddCard): Call<Card>

    @POST("cards/nonpci")
    fun addNonPCI(@Body body: AddCardNonPCI): Call<Card>

    @PUT("cards/{id}")
    fun update(@Path("id") id: Long, @Body body: UpdateCard): Call<Card>

    @DELETE("cards/{id}")
    fun delete(@Path("id") id: Long): Call<Card>

    @GET("cards/types")
    fun acceptedCardTypes(): Call<AcceptedCardTypeResponse>

    data class AddCard(
        val cardNumber: String, val cardScheme: Int?, val expirationMonth: Int, val expirationYear: Int, val cardUUID: String?,
        val alias: String?, val countryCode: String, val ip: String?, val duplicateCheckEnabled: Boolean?,
    )

    /**
     * Carries the card number and cvv themselves rather than a token.
     */
    data class AddCardNonPCI(val cardNumber: String, val expirationMonth: Int, val expirationYear: Int, val cvv: String?, val alias: String?)

    /**
     * The billing fields default to null, so CardRepository.update can leave them out.
     */
    data class UpdateCard(
        val expirationMonth: Int?, val expirationYear: Int?, val alias: String?, val name: String?, val primary: Boolean?,
        val billingAddress: String? = null, val billingAddress2: String? = null, val state: String? = null, val city: String? = null,
        val country: String? = null, val postCode: String? = null,
    )
}
