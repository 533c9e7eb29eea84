/*
 * The Retrofit endpoint of the card tokenizer, which takes raw card details together with the
 * user's account key.
 */
package io.parking.core.data.payments

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The PCI tokenizer: card data in, a token standing for the card out. */
interface CardPaymentTokenService {
    @POST("pci/tokens")
    fun getToken(@Body data: CardPaymentData): Call<PCIPaymentToken>

    /** [accountKey] is the user's PCI token (UserRepository.getPCITokenAsync). */
    data class CardPaymentData(val accountKey: String, val cardNumber: String, val expirationMonth: Int, val expirationYear: Int, val cvv: String)
}

/**
 * token is nullable, so even a success can carry no token.
 */
data class PCIPaymentToken(val token: String?)
