/*
 * Reads and writes account flags in the injected SharedPreferences. Writes use apply, so they
 * reach memory at once and disk in the background.
 */
package preferences

import android.content.SharedPreferences
import javax.inject.Inject

/** The account's stored flags. */
class AccountPreferences @Inject constructor(private val preferences: SharedPreferences) {
    fun setAccountKey(key: String) = preferences.edit().putString("accountKey", key).apply()

    /**
     * Reads false until it has been written.
     */
    var signInOffered: Boolean
        get() = preferences.getBoolean("signInOffered", false)
        set(value) = preferences.edit().putBoolean("signInOffered", value).apply()

    /** Whether the hint on saved sessions (quick parks) has been shown. */
    fun isSavedSessionHintShown() = preferences.getBoolean("savedSessionHintShown", false)

    fun setSavedSessionHintShown(shown: Boolean) = preferences.edit().putBoolean("savedSessionHintShown", shown).apply()
}
