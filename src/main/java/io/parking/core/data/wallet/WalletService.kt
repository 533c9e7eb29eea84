package io.parking.core.data.wallet

import retrofit2.Call
import retrofit2.http.GET

interface WalletService {
    @GET("wallets")
    fun getWalletInfo(): Call<WalletInfo>
}
