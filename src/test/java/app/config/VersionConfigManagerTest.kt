/*
 * Robolectric tests of VersionConfigManager against StubServer. A first fetch downloads the config
 * and records the time, and a stored file younger than the limit is reused without a download. An
 * older file is fetched again, a missing file falls back to the bundled copy, and an unreadable
 * file yields an empty list.
 */
package app.config

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.model.VersionConfig
import app.storage.ConfigPrefs
import app.storage.StoragePaths
import io.parking.server.StubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersionConfigManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StubServer()
    private val manager = VersionConfigManager(context)
    private val url get() = server.url + "version_config.json"

    @After
    fun stop() = server.close()

    /**
     * Runs fetchConfig and waits for its callback, failing if none arrives within five seconds.
     */
    private fun fetch(): List<VersionConfig>? {
        var answer: List<VersionConfig>? = null
        var answered = false
        manager.fetchConfig(url, object : VersionConfigManager.Callback {
            override fun onConfigsLoaded(list: List<VersionConfig>?) { answer = list; answered = true }
        })
        val end = System.currentTimeMillis() + 5000
        // Each pass sleeps briefly and then runs queued main-looper tasks, where the callback can
        // arrive.
        while (!answered && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer", answered)
        return answer
    }

    @Test
    fun firstFetchDownloadsAndStoresTheTime() {
        assertEquals(server.config.configs, fetch())
        assertEquals(1, server.config.downloads.get())
        assertTrue(ConfigPrefs(context).lastFetchTime > 0)
        assertEquals(server.config.configs, manager.readConfigs())
    }

    @Test
    fun aFreshConfigIsReadFromTheStoredFileWithoutDownload() {
        File(StoragePaths.getConfigPath(context)).writeText("""[{"platform":"android","minimumVersion":"1.5"}]""")
        // Six days old counts as fresh: the stored file is returned and the server sees no
        // download.
        ConfigPrefs(context).lastFetchTime = System.currentTimeMillis() - 6 * 24 * 3600_000L
        assertEquals(listOf(VersionConfig("android", "1.5")), fetch())
        assertEquals(0, server.config.downloads.get())
    }

    @Test
    fun anExpiredConfigIsDownloadedAgain() {
        // Seven days old counts as expired, so the config is downloaded again.
        ConfigPrefs(context).lastFetchTime = System.currentTimeMillis() - 7 * 24 * 3600_000L
        fetch()
        assertEquals(1, server.config.downloads.get())
    }

    @Test
    fun withoutAFileTheBundledCopyIsRead() {
        assertEquals(listOf(VersionConfig("android", "1.0", "1.0")), manager.readConfigs())
    }

    @Test
    fun aBrokenFileGivesTheEmptyList() {
        File(StoragePaths.getConfigPath(context)).writeText("[{broken")
        // A just-written time keeps the broken file from being replaced by a download, so its
        // parsing is what gets tested.
        ConfigPrefs(context).lastFetchTime = System.currentTimeMillis()
        assertEquals(emptyList<VersionConfig>(), fetch())
    }
}
