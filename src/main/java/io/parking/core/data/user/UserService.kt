package io.parking.core.data.user

import io.parking.core.data.auth.PCIToken
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.PUT

interface UserService {
    @GET("user")
    fun getUser(): Call<User>

    @GET("user/pci-token")
    fun getPCIToken(): Call<PCIToken>

    /** Changes what [UserUpdates] names (the email that receipts go to). */
    @PATCH("user")
    fun updateUser(@Body updates: UserUpdates): Call<User>

    /** Texts [SmsPreferences.phone] (E.164) receipts and reminders as chosen. */
    @PUT("user/sms-preferences")
    fun updateSmsPreferences(@Body preferences: SmsPreferences): Call<User>

    data class UserUpdates(val email: String)

    data class SmsPreferences(val phone: String, val receipts: Boolean, val reminders: Boolean)
}
