package io.parking.core.data.wallet

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface WalletService {
    @GET("wallets")
    fun getWallets(): Call<List<Wallet>>

    @PUT("wallets/{id}")
    fun update(@Path("id") id: Long, @Body body: UpdateWallet): Call<Wallet>

    /** [paymentType] is "card", "paypal" or "googlepay"; [paymentMethodId] the card or PayPal account. */
    data class UpdateWallet(val paymentMethodId: Long?, val paymentType: String, val autoRecharge: Boolean, val rechargeAmount: Float)
}
