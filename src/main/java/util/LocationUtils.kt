/*
 * Prompts the user with a dialog to enable location, sending them to the system location settings
 * on confirm.
 */
package util

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

object LocationUtils {
    /** Asks the user to turn location on, leading to the location settings. */
    fun showEnableLocationDialog(context: Context) {
        // The same context builds the dialog and starts the settings activity.
        AlertDialog.Builder(context)
            .setMessage(io.parking.core.R.string.enable_location_message)
            .setPositiveButton(io.parking.core.R.string.settings) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
