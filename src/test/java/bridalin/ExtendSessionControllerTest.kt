/*
 * Tests the extend-session screen pushed over a Parent controller in a ControllerActivity, against
 * the StubServer. open installs the server, builds the activity, roots a router on its controller
 * container with the Parent, and asks the navigation handler to show add time for a session parked
 * at construction, on the v3 or the legacy picker. Tests then tap durations, pay the checkout, and
 * read the server's quotes, session end times and rate-request log. Whether control returns to
 * Parent, and whether it was told of dismissal, is read from the router's backstack and the
 * dismissed flag.
 */
package bridalin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.lorvotor.find
import clock.AppClock
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import di.Injector
import io.parking.core.R
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.server.StubServer
import navigation.MainNavigationEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/** The extend-session screen over a parent screen in ControllerActivity, against the stub back end. */
@RunWith(RobolectricTestRunner::class)
class ExtendSessionControllerTest {
    private val server = StubServer()
    /**
     * Parked while the test class is constructed, in zone 1 for 30 minutes from now. useServer
     * runs later, in open.
     */
    private val session = server.sessions.park(1, AppClock.now(), 30)
    private lateinit var activity: ControllerActivity
    private lateinit var router: Router
    private val parent = Parent()

    /** The session detail's part: it hears when the screen gives up. */
    class Parent : Controller(), ExtendSessionController.DismissListener {
        // Set only by onDismiss, so it shows whether the extend screen gave up through its
        // listener.
        var dismissed = false
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View = FrameLayout(container.context)
        override fun onDismiss() {
            dismissed = true
        }
    }

    @After
    fun stop() = server.close()

    private fun open(v3: Boolean) {
        useServer(server)
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, ControllerActivity.Companion.Controller.PARKING_HISTORY_CONTROLLER)
        activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
        // The router is taken from the controller container of the activity, and the Parent
        // becomes its root before add time is shown over it.
        router = Conductor.attachRouter(activity, activity.findViewById(R.id.controller_container), null)
        router.setRoot(RouterTransaction.with(parent))
        // Parent is passed as the dismiss listener, and the flag picks the v3 or the legacy rate
        // picker.
        Injector.get(MainNavigationEventHandler::class.java).showAddTime(router, session.id, parent, v3)
    }

    private fun tap(text: String) = waitUntil { activity.window.decorView.find(text)?.performClick() == true }

    @Test
    fun aDurationPickedOnTheV3PickerIsPaidAtCheckoutAndExtendsTheSession() {
        server.payments.addCard("4242424242424242")
        open(v3 = true)
        tap("4 h")
        // Four hours at the $2.00-an-hour price shown for one hour in the legacy test: 4 × 2 =
        // $8.00.
        tap("Confirm $8.00")
        waitUntil { activity.window.decorView.find("VISA •••• 4242") != null }
        // The checkout summary shows the new end time in New York local time, so the expected text
        // is formatted the same way: the old end plus 240 minutes as "h:mm a".
        val until = session.endTime!!.plusMinutes(240).atZoneSameInstant(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("h:mm a"))
        waitUntil { activity.window.decorView.find("4 h · Until $until") != null }
        tap(activity.getString(R.string.pay))
        // After paying, the extend screen is gone and Parent is on top again.
        waitUntil { router.backstack.last().controller === parent }
        assertEquals(session.endTime!!.plusMinutes(240), server.sessions.session(session.id).endTime)
        assertEquals(240L, server.quotes.quotes.values.single().request.duration)
    }

    @Test
    fun theLegacyPickerRetriesAndPricesAnExpiredQuoteAgainWithLegacyRates() {
        server.payments.addCard("4242424242424242")
        // Rate requests fail with 503 at first, so the legacy picker shows its retry button.
        server.rates.sessionRateStatus = 503
        open(v3 = false)
        waitUntil { activity.window.decorView.find(activity.getString(R.string.retry)) != null }
        server.rates.sessionRateStatus = null
        tap(activity.getString(R.string.retry))
        tap("1 h")
        // Two legacy rate requests so far: the failed one and the retry.
        assertEquals(listOf("rates/legacy", "rates/legacy"), server.rates.sessionRatesAsked)
        tap("Confirm $2.00")
        // The checkout asks for the session's rate too (for its zone's time).
        waitUntil { activity.window.decorView.find("VISA •••• 4242") != null && server.rates.sessionRatesAsked.size == 3 }
        // The log is cleared and the quote made an hour old before paying, so only the calls made
        // after the expiry are counted.
        server.rates.sessionRatesAsked.clear()
        server.quotes.quotes.values.single().at = AppClock.now().minusHours(1)
        tap(activity.getString(R.string.pay))
        waitUntil { router.backstack.last().controller is ExtendSessionController && server.rates.sessionRatesAsked.size >= 2 }
        // Every new rate request after the expiry goes to the legacy path, and control is back on
        // the extend screen.
        assertEquals(listOf("rates/legacy"), server.rates.sessionRatesAsked.distinct())
        // Coming back from the checkout must leave one slider in the rate container, not a second
        // one added on top.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.extend_session_rate_container).childCount) // one slider, back from the checkout
    }

    @Test
    fun aClosedRateTellsTheParentAndCloses() {
        server.zones.zone(1).isOpen = false
        open(v3 = false)
        // A closed zone makes the screen call onDismiss and leave, so only Parent stays on the
        // backstack and no quote is ever made.
        waitUntil { parent.dismissed && router.backstackSize == 1 }
        assertTrue(server.quotes.quotes.isEmpty())
    }
}
