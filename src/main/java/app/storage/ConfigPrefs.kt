/*
 * Stores the configuration's last download time in a private preferences file. apply writes
 * asynchronously, so the setter returns before the value reaches disk.
 */
package app.storage

import android.content.Context

class ConfigPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("config_prefs", Context.MODE_PRIVATE)

    /** When the version configuration was last downloaded, in epoch milliseconds; 0 if never. */
    var lastFetchTime: Long
        get() = prefs.getLong("last_fetch_time", 0L)
        set(value) = prefs.edit().putLong("last_fetch_time", value).apply()
}
