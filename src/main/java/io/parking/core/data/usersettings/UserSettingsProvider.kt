/*
 * Keeps three device choices in SharedPreferences under fixed keys. The setters use apply, so a
 * new value reads back at once while the disk write happens asynchronously. lastUsedCard stores
 * null as 0, and any stored value not above 0 reads back as null.
 */
package io.parking.core.data.usersettings

import android.content.SharedPreferences
import javax.inject.Inject

/** The user's own choices, kept on the device. */
class UserSettingsProvider @Inject constructor(private val preferences: SharedPreferences) {
    var autoReloadEnabled: Boolean
        get() = preferences.getBoolean("auto_reload_enabled", false)
        set(value) = preferences.edit().putBoolean("auto_reload_enabled", value).apply()

    /** The card the user last paid with. */
    var lastUsedCard: Long?
        get() = preferences.getLong("last_used_card", 0).takeIf { it > 0 }
        set(value) = preferences.edit().putLong("last_used_card", value ?: 0).apply()

    var evAutoReloadEnabled: Boolean
        get() = preferences.getBoolean("ev_auto_reload_enabled", false)
        set(value) = preferences.edit().putBoolean("ev_auto_reload_enabled", value).apply()
}
