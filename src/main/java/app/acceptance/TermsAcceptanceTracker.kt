/*
 * Stores one boolean per user id in the shared preferences, under the key prefix followed by the
 * id. User 42 uses "terms_accepted_42", and a null id uses "terms_accepted_null". A key that was
 * never written reads as not accepted.
 */
package app.acceptance

import android.content.SharedPreferences
import di.Injector

/** Whether account [userId] accepted the terms of service on this device (the privacy policy may still be due). */
class TermsAcceptanceTracker(private val userId: Long?) {
    private val preferences = Injector.get(SharedPreferences::class.java)

    fun setAccepted(accepted: Boolean) = preferences.edit().putBoolean(KEY + userId, accepted).apply()

    fun isAccepted() = preferences.getBoolean(KEY + userId, false)

    private companion object {
        const val KEY = "terms_accepted_"
    }
}
