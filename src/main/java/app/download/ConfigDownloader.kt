/*
 * Runs downloads one at a time on a single background thread and posts each result as a message to
 * the given handler.
 */
package app.download

import android.os.Handler
import java.net.URL
import java.util.concurrent.Executors

/** Downloads on a background thread and hands the bytes (or the failure) to the handler's thread. */
object ConfigDownloader {
    const val DOWNLOADED = 1
    const val FAILED = 0

    private val executor = Executors.newSingleThreadExecutor()

    fun download(url: String?, handler: Handler) {
        executor.execute {
            val message = try {
                // Any exception, including one from a null or malformed url, becomes a FAILED
                // message that carries it.
                handler.obtainMessage(DOWNLOADED, URL(url).readBytes())
            } catch (e: Exception) {
                handler.obtainMessage(FAILED, e)
            }
            handler.sendMessage(message)
        }
    }
}
