/*
 * Keeps sign-in state as a token and a user id in SharedPreferences: verify writes them, logOut
 * removes them, and TokenInterceptor reads the token on every request. Sign-in takes two steps,
 * requestCode and then verify, and each call starts as soon as asLiveData runs.
 */
package io.parking.core.data.auth

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/** The signed-in account: its token (sent with every API call) and id, kept in the app's preferences. */
class AuthRepository @Inject constructor(private val service: AuthService, private val preferences: SharedPreferences) {
    /**
     * The 0 default is never returned, because an absent key gives null.
     */
    val userId: Long? get() = if (preferences.contains(USER_ID)) preferences.getLong(USER_ID, 0) else null

    /**
     * Only the token decides this; a stored id alone does not.
     */
    val isSignedIn get() = preferences.contains(TOKEN)

    fun requestCode(method: AuthService.Method, value: String, channel: AuthService.Channel) =
        service.requestCode(AuthService.CodeRequest(method, value, channel)).asLiveData()

    /** Signs in once the code is accepted (while the result is observed). */
    fun verify(method: AuthService.Method, value: String, code: String): LiveData<Resource<AuthService.Credentials>> =
        Transformations.map(service.verify(AuthService.Verification(method, value, code)).asLiveData()) { result ->
            result.data?.let { preferences.edit().putString(TOKEN, it.token).putLong(USER_ID, it.userId).apply() }
            // The result passes through unchanged; an error has null data, so nothing is saved.
            result
        }

    /** Forgets the account at once; the back end is told in the background. */
    fun logOut() {
        // The token is sent explicitly because the next line removes it before the queued request
        // reaches the interceptor, which leaves an existing Authorization header alone.
        preferences.getString(TOKEN, null)?.let { service.logOut(BEARER + it).asLiveData() }
        preferences.edit().remove(TOKEN).remove(USER_ID).apply()
    }

    /** Adds the signed-in account's token to the API calls that carry none. */
    class TokenInterceptor @Inject constructor(private val preferences: SharedPreferences) : Interceptor {
        /**
         * The token is read on each request, so signing in or out takes effect on the next call
         * without rebuilding the client.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val token = preferences.getString(TOKEN, null)
            val request = chain.request()
            return chain.proceed(
                if (token == null || request.header(AUTHORIZATION) != null) request
                else request.newBuilder().header(AUTHORIZATION, BEARER + token).build()
            )
        }
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER = "Bearer "
        private const val TOKEN = "auth_token"
        private const val USER_ID = "auth_user_id"
    }
}
