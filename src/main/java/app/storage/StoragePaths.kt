/*
 * Places the downloaded version configuration file in the app's internal files directory.
 */
package app.storage

import android.content.Context
import java.io.File

object StoragePaths {
    const val CONFIG_FILE = "version_config.json"

    fun getConfigPath(context: Context): String = File(context.filesDir, CONFIG_FILE).path
}
