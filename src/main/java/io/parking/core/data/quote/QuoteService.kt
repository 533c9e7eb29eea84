package io.parking.core.data.quote

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface QuoteService {
    @GET("quotes/{id}")
    fun getQuote(@Path("id") id: Long): Call<Quote>
}
