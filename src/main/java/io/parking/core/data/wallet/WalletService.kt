package io.parking.core.data.wallet

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface WalletService {
    /** The wallets with what may be set up for them. */
    @GET("wallets/info")
    fun getWalletInfo(): Call<WalletInfo>

    @GET("wallets")
    fun getWallets(): Call<List<Wallet>>

    /** Buys a wallet on offer [CreateWallet.offerId] for [CreateWallet.cost], holding [CreateWallet.cashBalance]. */
    @POST("wallets")
    fun createWallet(@Body body: CreateWallet): Call<Wallet>

    @GET("wallets/offers")
    fun getOffers(): Call<List<Offer>>

    data class CreateWallet(val offerId: Long, val paymentMethodId: Long?, val cost: Float, val cashBalance: Float)

    @PUT("wallets/{id}")
    fun update(@Path("id") id: Long, @Body body: UpdateWallet): Call<Wallet>

    /** [paymentType] is "card", "paypal" or "googlepay"; [paymentMethodId] the card or PayPal account. */
    data class UpdateWallet(val paymentMethodId: Long?, val paymentType: String, val autoRecharge: Boolean, val rechargeAmount: Float)
}
