/*
 * Declares the Retrofit calls for wallets and offers. Every call returns an unexecuted Call, and
 * each call that changes a wallet answers the wallet as it now stands. The flow is getOffers to
 * pick an offer and create to buy it, then reload, update, setReloadCard or delete by the wallet
 * id.
 */
package io.parking.core.data.wallet

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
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

    @GET("wallets/{id}")
    fun getWallet(@Path("id") id: Long): Call<Wallet>

    /**
     * Sets the paying method and the automatic reload settings in one request; rechargeAmount is
     * sent even when autoRecharge is false.
     */
    @PUT("wallets/{id}")
    fun update(@Path("id") id: Long, @Body body: UpdateWallet): Call<Wallet>

    @GET("offers")
    fun getOffers(): Call<List<Offer>>

    /** Buys the offer's wallet, or tops up the user's wallet of that offer. */
    @POST("wallets")
    fun create(@Body body: CreateWallet): Call<Wallet>

    @POST("wallets/{id}/reload")
    fun reload(@Path("id") id: Long, @Body body: ReloadWallet): Call<Wallet>

    /**
     * Sends only the card id, leaving the wallet's other settings out of the body.
     */
    @PUT("wallets/{id}/reload-card")
    fun setReloadCard(@Path("id") id: Long, @Body body: ReloadCard): Call<Wallet>

    @DELETE("wallets/{id}")
    fun delete(@Path("id") id: Long): Call<Wallet>

    /** [paymentType] is "card", "paypal" or "googlepay"; [paymentMethodId] the card or PayPal account. */
    data class UpdateWallet(val paymentMethodId: Long?, val paymentType: String, val autoRecharge: Boolean, val rechargeAmount: Float)

    /** [cost] is charged to [paymentMethodId] (none: Google Pay) and [cashBalance] goes into the wallet. */
    data class CreateWallet(val offerId: Long, val paymentMethodId: Long?, val cost: Float, val cashBalance: Float)

    /** Charges [paymentMethodId] for [amount] (none: the wallet's recharge amount); [updateCard] also keeps both on the wallet. */
    data class ReloadWallet(val paymentMethodId: Long?, val paymentType: String, val amount: Float?, val updateCard: Boolean)

    data class ReloadCard(val cardId: Long)
}
