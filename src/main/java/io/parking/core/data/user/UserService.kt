/*
 * Declares Retrofit calls on the account at the fixed path user, with no id in any path. The calls
 * that change the account answer the updated User.
 */
package io.parking.core.data.user

import io.parking.core.data.auth.PCIToken
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserService {
    @GET("user")
    fun getUser(): Call<User>

    @GET("user/pci-token")
    fun getPCIToken(): Call<PCIToken>

    @PUT("user")
    fun update(@Body updates: UserUpdates): Call<User>

    /**
     * Answers no body, only success or failure.
     */
    @DELETE("user")
    fun delete(): Call<Unit>

    /**
     * email is required, while the names and the phone may be null.
     */
    data class UserUpdates(val firstName: String?, val lastName: String?, val phone: String?, val email: String)

    /** Texts [SmsPreferences.phone] (E.164) receipts and reminders as chosen. */
    @PUT("user/sms-preferences")
    fun updateSmsPreferences(@Body preferences: SmsPreferences): Call<User>

    data class SmsPreferences(val phone: String, val receipts: Boolean, val reminders: Boolean)
}
