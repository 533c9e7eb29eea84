/*
 * Retrofit endpoints for one-time-code sign-in: request a code, exchange it for a token and a user
 * id, and end the session.
 */
package io.parking.core.data.auth

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Sign-in with a one-time code sent to the user's phone or email. */
interface AuthService {
    /** Sends a code to [CodeRequest.value] by [CodeRequest.channel]. */
    @POST("auth/code")
    fun requestCode(@Body body: CodeRequest): Call<Unit>

    @POST("auth/verify")
    fun verify(@Body body: Verification): Call<Credentials>

    /**
     * logOut supplies its own Authorization header, so it still works after the stored token is
     * gone; TokenInterceptor does not replace a header that is already there.
     */
    @POST("auth/logout")
    fun logOut(@Header("Authorization") authorization: String): Call<Unit>

    enum class Method { PHONE, EMAIL }

    enum class Channel { SMS, CALL, EMAIL }

    data class CodeRequest(val method: Method, val value: String, val channel: Channel)

    data class Verification(val method: Method, val value: String, val code: String)

    /** [newUser]: the account has still to accept the terms and set up its profile. */
    data class Credentials(val token: String, val userId: Long, val newUser: Boolean)
}
