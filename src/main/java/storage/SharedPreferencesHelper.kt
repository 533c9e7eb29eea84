/*
 * Keeps the home page flags and the list of scheduled session notifications in one
 * SharedPreferences. The list is stored as a Gson JSON string and replaced whole on each write.
 */
package storage

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.parking.core.data.session.notifications.SessionNotification

/** The home page's stored flags and the long-session reminders it scheduled. */
class SharedPreferencesHelper(private val preferences: SharedPreferences) {
    /**
     * Defaults to true, so the tile shows until it is hidden.
     */
    fun isInfoTileVisible() = preferences.getBoolean(INFO_TILE_VISIBLE, true)

    fun setInfoTileVisible(visible: Boolean) = preferences.edit().putBoolean(INFO_TILE_VISIBLE, visible).apply()

    /** Whether saved quick parks were ever seen. */
    fun isLorvoTorSaved() = preferences.getBoolean(LORVOTOR_SAVED, false)

    fun setLorvoTorSaved(saved: Boolean) = preferences.edit().putBoolean(LORVOTOR_SAVED, saved).apply()

    /**
     * A missing entry gives an empty list. The TypeToken keeps the element type, so Gson builds
     * SessionNotification objects.
     */
    fun getScheduledNotifications(): List<SessionNotification> = preferences.getString(SCHEDULED_NOTIFICATIONS, null)
        ?.let { Gson().fromJson(it, object : TypeToken<List<SessionNotification>>() {}.type) } ?: emptyList()

    /**
     * Overwrites the stored list with this one.
     */
    fun setScheduledNotifications(notifications: List<SessionNotification>) =
        preferences.edit().putString(SCHEDULED_NOTIFICATIONS, Gson().toJson(notifications)).apply()

    private companion object {
        const val INFO_TILE_VISIBLE = "info_tile_visible"
        const val LORVOTOR_SAVED = "lorvotor_saved"
        const val SCHEDULED_NOTIFICATIONS = "scheduled_session_notifications"
    }
}
