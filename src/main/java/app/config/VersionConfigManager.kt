/*
 * Decides whether the version config list needs a fresh download and otherwise reads it from disk.
 * fetchConfig checks the last fetch time kept in ConfigPrefs. When no time is stored or it is a
 * week old, it passes the URL to ConfigDownloader through ConfigDownloadHandler and
 * ConfigDownloadCallback. Otherwise it answers the caller at once, on the calling thread, with the
 * stored list. Reading prefers the config file in internal storage and falls back to the raw
 * resource bundled with the app.
 */
package app.config

import android.content.Context
import android.util.Log
import app.download.ConfigDownloader
import app.model.VersionConfig
import app.resources.RawResources
import app.storage.ConfigPrefs
import app.storage.StoragePaths
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

internal class VersionConfigManager(val context: Context) {

    interface Callback {
        fun onConfigsLoaded(list: List<VersionConfig>?)
    }

    private val configFileName = "version_config.json"
    /**
     * Seven days, or 604,800,000 ms. A stored config this old or older counts as expired.
     */
    private val maxAgeMillis = TimeUnit.DAYS.toMillis(7);
    private var downloading = false

    fun fetchConfig(url: String, callback: Callback) {
        if (isConfigExpired()) {
            Log.i("VersionConfigManager", "Downloading new version config")
            downloadConfig(configFileName, url, ConfigDownloadCallback(callback, this))
        } else {
            // Read errors never reach the callback from here, because loadConfigs turns any
            // Exception into an empty list.
            callback.onConfigsLoaded(loadConfigs())
        }
    }

    private fun downloadConfig(filename: String?, url: String?, callback: ConfigDownloadListener) {
        val handler = ConfigDownloadHandler(filename, this, callback)
        ConfigDownloader.download(url, handler)
    }

    /**
     * Anything readConfigs throws that is an Exception, bad JSON included, is logged and yields an
     * empty list, so no Exception reaches the caller.
     */
    private fun loadConfigs(): List<VersionConfig> {
        try {
            return readConfigs()
        } catch (e: Exception) {
            Log.e("VersionConfigManager", "Error while reading version config, error=" + e.message)
        }
        return emptyList<VersionConfig>()
    }

    private fun isConfigExpired(): Boolean {
        val configprefs = ConfigPrefs(context)
        val lastFetchDate = configprefs.lastFetchTime
        val currentDate = System.currentTimeMillis()
        val configAge = currentDate - lastFetchDate
        // A stored time of 0 means no fetch was recorded. Example: a last fetch 3 days ago gives
        // an age of 259,200,000 ms, below the limit, so the stored config is used. At 7 days or
        // more it is downloaded again.
        return lastFetchDate == 0L || configAge >= maxAgeMillis
    }

    @Throws(IOException::class)
    fun readConfigs(): List<VersionConfig> {
        var inputStream: InputStream
        try {
            val internalConfigPath = StoragePaths.getConfigPath(context)
            val internalStorageConfigFile = File(internalConfigPath)
            if (internalStorageConfigFile.exists()) {
                Log.i("VersionConfigManager", "Loading internal storage versionConfig")
                inputStream = FileInputStream(internalStorageConfigFile)
            } else {
                Log.i("VersionConfigManager", "Loading embedded versionConfig")
                inputStream = context.resources.openRawResource(RawResources.VERSION_CONFIG)
            }
        } catch (e: Exception) {
            inputStream = context.resources.openRawResource(RawResources.VERSION_CONFIG)
        }
        // Lines are joined without separators. Closing the reader closes the stream, also when
        // reading throws.
        val reader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        reader.use {
            var line = reader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = reader.readLine()
            }
        }
        val rawVersionConfig = stringBuilder.toString()
        // ConfigListTypeToken supplies the list's full generic type, so Gson can build typed
        // VersionConfig elements.
        return Gson().fromJson(rawVersionConfig,   ConfigListTypeToken().getType())
    }

}
