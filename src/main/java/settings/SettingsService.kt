/*
 * Retrofit endpoint that fetches the app's Settings from the back end.
 */
package settings

import retrofit2.Call
import retrofit2.http.GET

interface SettingsService {
    @GET("settings")
    fun getSettings(): Call<Settings>
}
