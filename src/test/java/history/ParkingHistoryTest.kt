/*
 * Drives the parking history screen against the stub server, with the device's default zone set
 * far from the zones' own. It parks three sessions on the server, opens the history from the home
 * screen and waits for its rows. It then checks which rows are listed and in what order, the date
 * shown on a row, and that clicking a row starts the session detail controller with that session's
 * id.
 */
package history

import android.view.View
import android.widget.TextView
import app.lorvotor.find
import app.lorvotor.nextControllerIntent
import app.lorvotor.startHome
import app.lorvotor.stopTestWorkManager
import app.lorvotor.useTestWorkManager
import app.lorvotor.texts
import clock.AppClock
import com.google.android.material.appbar.MaterialToolbar
import io.parking.core.R
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.ZoneId
import org.threeten.bp.format.TextStyle
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ParkingHistoryTest {
    private val server = StubServer()
    /**
     * Read at construction and put back after each test, since TimeZone.setDefault is process-wide
     * and would otherwise leak into later tests.
     */
    private val deviceZone = TimeZone.getDefault()

    @Before
    fun workManager() = useTestWorkManager()

    @After
    fun stop() {
        server.close()
        stopTestWorkManager()
        TimeZone.setDefault(deviceZone)
    }

    @Test
    fun pastSessionsAreListedLatestFirstOnTheirZonesDayAndARowOpensItsDetail() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")) // the device is far from the zones (America/New_York)
        val now = AppClock.now()
        // This session began ten minutes before now, and it is not among the rows expected below.
        server.sessions.park(1, now.minusMinutes(10), 60)
        server.sessions.park(2, now.minusDays(3), 60)
        // With now taken in New York, this is 21:00 two calendar days back, so always between
        // about one and three days ago. That places it after the three-day-old session and before
        // the ten-minute one, which keeps the order below fixed.
        val evening = now.atZoneSameInstant(ZoneId.of("America/New_York")).minusDays(2).withHour(21).withMinute(0) // the next day in Tokyo
        val latest = server.sessions.park(3, evening.toOffsetDateTime().withOffsetSameInstant(now.offset), 60)
        startHome(server).window.decorView.find("Parking history")!!.performClick()
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()!!).setup().get()
        // The rows arrive from the server's own thread, so the looper is run until the first one
        // shows.
        waitUntil { activity.window.decorView.texts().any { it.startsWith("Zone ") } }
        // The latest session is listed first.
        assertEquals(listOf("Zone 1305", "Zone 1202"), activity.window.decorView.texts().filter { it.startsWith("Zone ") })
        assertEquals("Parking history", activity.findViewById<MaterialToolbar>(R.id.toolbar).title)

        val row = activity.window.decorView.find("Zone 1305")!!.parent as View
        // Day name and day of month come from evening in New York time, which is already the next
        // day on the Tokyo device, so the row must show the zone's date.
        assertEquals(listOf(evening.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US).uppercase(), "${evening.dayOfMonth}"),
            listOf(R.id.session_day, R.id.session_date).map { row.findViewById<TextView>(it).text.toString() })
        assertTrue("Elizabeth Ave" in row.texts()) // the lot's name, which the history does not hide
        row.performClick()
        val detail = nextControllerIntent()!!
        assertEquals(Controller.SESSION_DETAIL_CONTROLLER, detail.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        // The detail intent carries the id the server gave the latest session; a missing extra
        // would read as 0 and fail.
        assertEquals(latest.id, detail.getLongExtra(ControllerActivity.BUNDLE_SESSION_ID, 0))
    }
}
