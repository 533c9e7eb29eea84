package settings

import android.content.Context
import javax.inject.Inject

/** The app's stored preferences. */
class Preferences @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** Whether durations are picked with the third rate picker. */
    val isUsingV3RatePicker get() = preferences.getBoolean("v3_rate_picker", false)
}
