/*
 * End-to-end Robolectric tests start the app against a StubServer, follow the controller intents
 * it starts, and open each one in its own ControllerActivity. Server state is set up before
 * launch, and waitUntil polls until asynchronous loads reach the views. Every ActivityController
 * built is added to started, so stop() can pause, stop and destroy them before the server closes.
 * The test WorkManager is installed before each test and removed after it.
 */
package app.opensession

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.lorvotor.clickIn
import app.lorvotor.find
import app.lorvotor.home
import app.lorvotor.nextControllerIntent
import app.lorvotor.stopTestWorkManager
import app.lorvotor.texts
import app.lorvotor.useTestWorkManager
import androidx.fragment.app.FragmentActivity
import clock.AppClock
import io.parking.core.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.user.User
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import settings.Settings

@RunWith(RobolectricTestRunner::class)
class OpenSessionTest {
    private val server = StubServer()
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun workManager() = useTestWorkManager()

    @After
    fun stop() {
        started.forEach { it.pause().stop().destroy() }
        server.close()
        stopTestWorkManager()
    }

    /**
     * Builds a ControllerActivity from a started intent, runs it through setup to the resumed
     * state, and records it for teardown.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().also { started += it }.get()

    @Test
    fun anEligibleUserGetsAGateCodeAndTheGatedSessionShowsAsOpenOnTheHomePage() {
        server.settings.settings = Settings(features = Settings.Features(isGatedAccessEnabled = true))
        server.account.user = User(5)
        server.payments.cards += Card(3, "visa", "4242", 12, 2099)
        val home = launchApp(server).also { started += it }.get() as FragmentActivity
        var intent: Intent? = null
        // The first start may also offer sign-in; the gated onboarding is the one looked for.
        waitUntil { nextControllerIntent()?.takeIf { it.getSerializableExtra(ControllerActivity.CONTROLLER_KEY) == Controller.GATED_PARKING_CONTROLLER }?.let { intent = it } != null }
        val gated = open(intent!!)
        gated.findViewById<View>(R.id.footer_layout).performClick()
        // The footer starts an ACTION_VIEW intent whose data is the gated_parking_help_url string;
        // nextStartedActivity reads the last intent this activity started.
        shadowOf(gated).nextStartedActivity.let { assertEquals(listOf(Intent.ACTION_VIEW, gated.getString(R.string.gated_parking_help_url)), listOf(it.action, it.dataString)) }
        val button = gated.findViewById<Button>(R.id.primary_button)
        waitUntil { button.isEnabled }
        button.performClick()
        waitUntil { gated.findViewById<TextView>(R.id.status_text).text.startsWith("GATE-5") }
        // The server now holds exactly one session, started with the qrgated entry type in zone 4.
        assertEquals(listOf("qrgated" to 4L), server.sessions.sessions.map { it.entryexittype to it.zone.id })

        // refresh() reloads the home view model; the wait is on its openSessions before the
        // rendered texts are read.
        home.home().viewModel.refresh()
        waitUntil { home.home().viewModel.sessionState.value?.openSessions?.isNotEmpty() == true }
        assertTrue(home.home().requireView().texts().containsAll(listOf("Zone 1410 South End Garage", "Show QR code")))
        // Onboarding again, once the user has a code, leaves at once.
        assertTrue(open(intent!!).let { waitUntil { it.isFinishing }; true })
    }

    @Test
    fun anEvSessionStartsAtTheChosenConnectorOfTheGaragesStationPaidFromTheWalletWhichItsDetailShowsRunningAndEnded() {
        // Wallet mode with EV charging: the wallet with a balance of 20 pays, and zone 4 already
        // has a running qrgated session with no end, to which charging is added.
        server.settings.settings = Settings(features = Settings.Features(isEvChargingEnabled = true, isWalletRequired = true))
        server.wallets.wallets += Wallet(9, 20f, Offer(1, "Commuter", "USD"))
        server.sessions.park(4, AppClock.now(), null, "qrgated")
        val app = launchApp(server).also { started += it }
        val activity = app.get() as FragmentActivity
        waitUntil { activity.pager() != null && activity.home().viewModel.sessionState.value?.walletInfo != null }
        app.pause().resume() // EV charging is offered once the wallets are known
        waitUntil { "Add EV charging" in activity.home().requireView().texts() }
        // clickIn taps the Add EV charging entry inside the zone's row, which starts the EV
        // station details controller.
        activity.clickIn("Zone 1410 South End Garage", "Add EV charging")
        val intent = nextControllerIntent()!!
        assertEquals(Controller.EV_CHARGING_STATION_DETAILS_CONTROLLER, intent.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        val ev = open(intent)
        // The wait is for SEG-1 to appear; EVH-1, at 22 kW, must not be listed for this garage.
        waitUntil { ev.window.decorView.find("SEG-1 · Type 2 · 11.0 kW") != null }
        assertTrue("EVH-1 · Type 2 · 22.0 kW" !in ev.window.decorView.texts())
        ev.window.decorView.find("SEG-1 · Type 2 · 11.0 kW")!!.performClick()
        // Choosing the connector shows its hourly price before the session can start.
        assertEquals("\$2.00 per hour", ev.findViewById<TextView>(R.id.amount_text).text.toString())
        ev.findViewById<Button>(R.id.primary_button).apply { waitUntil { isEnabled } }.performClick()
        waitUntil { ev.isFinishing }
        // last(): the new EV session is appended after the gated one parked earlier; it is open,
        // so its endTime is null.
        val session = server.sessions.sessions.last()
        assertEquals(listOf("ocpi_ev", 4L, null), listOf(session.entryexittype, session.zone.id, session.endTime))

        activity.home().viewModel.refresh()
        waitUntil { activity.window.decorView.find("Refresh") != null }
        (activity.window.decorView.find("Refresh")!!.parent.parent.parent as View).performClick()
        val detail = open(nextControllerIntent()!!)
        // A lambda, so each call rereads the carousel, which fills in asynchronously; empty texts
        // are dropped.
        val tiles = { detail.findViewById<View>(R.id.carousel).texts().filter { it.isNotEmpty() } }
        waitUntil { "Manage wallet" in tiles() }
        assertEquals(listOf("Manage wallet", "Set up receipts"), tiles()) // no "Update payment method"

        // Ended an hour after it began, its row among Home's recent sessions opens it as the open session it was, priced to its end.
        server.sessions.sessions[server.sessions.sessions.indexOf(session)] = session.copy(startTime = AppClock.now().minusHours(3), endTime = AppClock.now().minusHours(2))
        activity.home().viewModel.refresh()
        // A lambda that rereads the decor view for the first text starting with Ended, the label
        // of the recent-sessions row.
        val endedRow = { activity.window.decorView.texts().firstOrNull { it.startsWith("Ended ") } }
        waitUntil { endedRow() != null }
        (activity.window.decorView.find(endedRow()!!)!!.parent.parent as View).performClick()
        val ended = nextControllerIntent()!!
        assertEquals(true, ended.getBooleanExtra("BUNDLE_IS_OPEN_SESSION", false))
        val rows = open(ended).findViewById<View>(R.id.details_view)
        waitUntil { rows.texts().containsAll(listOf("Energy", "11.0000 kWh", "Charger", "SEG-1")) }
        // One hour at the $2.00 per hour shown when the session began gives a $2.00 total.
        assertTrue("\$2.00" in rows.texts())
    }
}
