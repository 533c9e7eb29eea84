/*
 * Carries a finished config download to the version config manager's caller. The main-thread
 * handler writes the bytes to a file and stamps the fetch time. The callback then reads the stored
 * configs and passes them on, so the file must be written before onConfigDownloaded runs.
 */
package app.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.download.ConfigDownloader
import app.storage.ConfigPrefs
import app.storage.StoragePaths
import java.io.File

internal interface ConfigDownloadListener {
    fun onConfigDownloaded()
    fun onConfigDownloadFailed(error: Exception)
}

/** Stores a downloaded config under [filename] beside the config path, records the time, then tells the listener. */
internal class ConfigDownloadHandler(
    private val filename: String?,
    private val manager: VersionConfigManager,
    private val listener: ConfigDownloadListener
) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        // Any message other than DOWNLOADED counts as a failure and must carry its exception in
        // obj.
        if (msg.what != ConfigDownloader.DOWNLOADED) return listener.onConfigDownloadFailed(msg.obj as Exception)
        val context = manager.context
        File(File(StoragePaths.getConfigPath(context)).parentFile, filename!!).writeBytes(msg.obj as ByteArray)
        ConfigPrefs(context).lastFetchTime = System.currentTimeMillis()
        listener.onConfigDownloaded()
    }
}

/** Answers the manager's caller: the configs just stored, or null when the download failed. */
internal class ConfigDownloadCallback(
    private val callback: VersionConfigManager.Callback,
    private val manager: VersionConfigManager
) : ConfigDownloadListener {
    /**
     * A read failure yields an empty list, which a caller can tell apart from the null sent for a
     * failed download.
     */
    override fun onConfigDownloaded() = callback.onConfigsLoaded(
        try { manager.readConfigs() } catch (e: Exception) { emptyList() })

    override fun onConfigDownloadFailed(error: Exception) {
        Log.e("VersionConfigManager", "Version config download failed: " + error.message)
        callback.onConfigsLoaded(null)
    }
}

/**
 * The TypeToken subclass keeps the List<VersionConfig> element type at run time, so Gson can parse
 * a JSON array into it.
 */
internal class ConfigListTypeToken : com.google.gson.reflect.TypeToken<List<app.model.VersionConfig>>()
