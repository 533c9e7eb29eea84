package settings

import android.content.Context
import javax.inject.Inject

/** The app's settings on the device. */
class Preferences @Inject constructor(private val context: Context) {
    /** The country the app serves (the device's locale's), which the card service is told. */
    fun getPreferenceValue(): String = context.resources.configuration.locales[0].country
}
