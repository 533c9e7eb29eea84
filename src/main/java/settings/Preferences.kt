/*
 * Reads app settings from a private preferences file and from the device configuration; every flag
 * reads false until written.
 */
package settings

import android.content.Context
import io.parking.core.R
import javax.inject.Inject

/** The app's settings on the device. */
class Preferences @Inject constructor(private val context: Context) {
    /**
     * The package name plus "_preferences" is the file name that Android's default shared
     * preferences use, so both read the same values.
     */
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** The country the app serves (the device's locale's), which the card service is told. */
    fun getCountryCode(): String = context.resources.configuration.locales[0].country

    /** Whether durations are picked with the third rate picker. */
    val isUsingV3RatePicker get() = preferences.getBoolean("v3_rate_picker", false)

    /** Whether only EV charging rates are wanted. */
    fun isEvOnly() = preferences.getBoolean("ev_only", false)

    /** Whether the vehicle to park was preloaded already. */
    fun isPreloadDone() = preferences.getBoolean("preload_done", false)

    /** The name payments show the user is paying (the app's). */
    fun defaultDisplayName(context: Context): String = context.getString(R.string.app_name)
}
