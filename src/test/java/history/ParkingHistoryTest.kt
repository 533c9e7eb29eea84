package history

import android.view.View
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkingHistoryTest {
    private val server = StubServer()

    @Before
    fun workManager() = useTestWorkManager()

    @After
    fun stop() {
        server.close()
        stopTestWorkManager()
    }

    @Test
    fun pastSessionsAreListedLatestFirstAndARowOpensItsDetail() {
        val now = AppClock.now()
        server.sessions.park(1, now.minusMinutes(10), 60)
        server.sessions.park(2, now.minusDays(3), 60)
        val latest = server.sessions.park(3, now.minusDays(1), 60)
        startHome(server).window.decorView.find("Parking history")!!.performClick()
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()!!).setup().get()
        waitUntil { activity.window.decorView.texts().any { it.startsWith("Zone ") } }
        assertEquals(listOf("Zone 1305", "Zone 1202"), activity.window.decorView.texts().filter { it.startsWith("Zone ") })
        assertEquals("Parking history", activity.findViewById<MaterialToolbar>(R.id.toolbar).title)

        (activity.window.decorView.find("Zone 1305")!!.parent as View).performClick()
        val detail = nextControllerIntent()!!
        assertEquals(Controller.SESSION_DETAIL_CONTROLLER, detail.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        assertEquals(latest.id, detail.getLongExtra(ControllerActivity.BUNDLE_SESSION_ID, 0))
    }
}
