/*
 * Drives the add-time panel that the home page opens on an active session, end to end under
 * Robolectric. Sessions are parked on the StubServer relative to one fixed now. The app is
 * launched, its first queued controller intents are drained, and the panel is opened from a
 * session card. The checkout intent the panel starts is hosted in a ControllerActivity and paid,
 * and the assertions then read the server's quotes, rate requests and session end times. The panel
 * is found by its fragment tag, and it is closed when that lookup returns null.
 */
package bridalin

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.lorvotor.clickIn
import app.lorvotor.find
import app.lorvotor.home
import app.lorvotor.nextControllerIntent
import app.lorvotor.stopTestWorkManager
import app.lorvotor.texts
import app.lorvotor.useTestWorkManager
import clock.AppClock
import io.parking.core.R
import io.parking.core.data.zone.Zone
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The add-time panel the home page opens on an active session, against the stub back end. */
@RunWith(RobolectricTestRunner::class)
class AddTimeFragmentTest {
    private val server = StubServer()
    /**
     * Read once per test, so every session and expiry below is measured against the same instant.
     */
    private val now = AppClock.now()
    private lateinit var app: ActivityController<*>
    private val activity get() = app.get() as FragmentActivity
    private val panel get() = activity.supportFragmentManager.findFragmentByTag("ADD_TIME_FRAGMENT")

    @Before
    fun workManager() = useTestWorkManager()

    @After
    fun stop() {
        server.close()
        stopTestWorkManager()
    }

    private fun start() {
        app = launchApp(server)
        // Waits until the home pager exists and its session state has finished loading. Then it
        // drains every queued controller intent, so the next one read comes from the panel.
        waitUntil { activity.pager() != null && activity.home().viewModel.sessionState.value?.isLoading == false }
        while (nextControllerIntent() != null) Unit
    }

    private fun tap(text: String) = waitUntil { activity.window.decorView.find(text)?.performClick() == true }

    /** Asks for 1 h, lets its quote expire before the checkout pays it, runs [beforePay] and pays. */
    private fun payAnExpiredQuote(beforePay: () -> Unit = {}) {
        tap("1 h")
        // The panel starts a checkout intent, which is captured as soon as it appears.
        tap("Confirm $2.00")
        lateinit var checkout: Intent
        waitUntil { nextControllerIntent()?.also { checkout = it } != null }
        // The quote's time is moved one hour back before the checkout is built, so the checkout
        // meets a quote that has expired.
        server.quotes.quotes.values.single().at = now.minusHours(1)
        val pay = Robolectric.buildActivity(ControllerActivity::class.java, checkout).setup().get()
        waitUntil { pay.window.decorView.find("VISA •••• 4242") != null }
        // Lets a test act once the card is showing and before pay is clicked, for example by
        // clearing the log of rate requests.
        beforePay()
        pay.window.decorView.find(pay.getString(R.string.pay))!!.performClick()
        waitUntil { pay.isFinishing }
    }

    @Test
    fun aPickedDurationGivesTheBackEndsQuoteAndItsCheckoutExtendsTheSession() {
        server.payments.addCard("4242424242424242")
        // At $3.00 an hour for zone 1, two hours cost 2 × 3 = $6.00, which the confirm button must
        // show.
        server.rates.hourly[1] = 3f
        val session = server.sessions.park(1, now.minusMinutes(30), 60)
        start()
        activity.clickIn("Zone 1201 Tryon St North", "Add time")
        tap("2 h")
        tap("Confirm $6.00")
        lateinit var checkout: Intent
        waitUntil { nextControllerIntent()?.also { checkout = it } != null }
        assertEquals(Controller.ADD_TIME_CONTROLLER, checkout.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        // The quote ID travels in the add-time bundle. The quote it names must ask for 120 minutes
        // on this session and total 6.
        val quote = server.quotes.quotes.getValue(checkout.getBundleExtra(ControllerActivity.ADD_TIME_BUNDLE_KEY)!!.getLong(ControllerActivity.BUNDLE_QUOTE_ID))
        assertEquals(listOf(120L, session.id, 6f), listOf(quote.request.duration, quote.request.sessionId, quote.quote.total))

        val pay = Robolectric.buildActivity(ControllerActivity::class.java, checkout).setup().get()
        waitUntil { pay.window.decorView.find("VISA •••• 4242") != null }
        pay.window.decorView.find(pay.getString(R.string.pay))!!.performClick()
        waitUntil { pay.isFinishing && panel == null }
        // The session was parked 30 minutes ago for 60 minutes. Paying pushes its end 120 minutes
        // further.
        assertEquals(session.endTime!!.plusMinutes(120), server.sessions.session(session.id).endTime)
        app.pause().resume()
        // Pause and resume make home reload. The session had about 30 minutes left, and after 120
        // more about 2:29:xx remain, which matches the pattern.
        waitUntil { activity.home().requireView().texts().any { Regex("2:\\d\\d:\\d\\d left").matches(it) } }
    }

    @Test
    fun anExpiredQuoteKeepsThePanelAndPricesAgain() {
        server.payments.addCard("4242424242424242")
        val session = server.sessions.park(1, now, 60)
        start()
        activity.clickIn("Zone 1201 Tryon St North", "Add time")
        // Right after paying the expired quote, the panel is still there to price the request
        // again.
        payAnExpiredQuote()
        tap("2 h")
        // One hour priced at $2.00 above, so two hours show $4.00.
        tap("Confirm $4.00")
        waitUntil { server.quotes.quotes.values.any { it.request.duration == 120L } }
        // The expired payment must not have moved the session's end.
        assertEquals(session.endTime, server.sessions.session(session.id).endTime)
    }

    @Test
    fun anExpiredQuoteOnTheV3PickerPricesAgainWithItsRates() {
        // Turns on the v3 rate picker in the default shared preferences file, written with commit
        // so the flag is set before the app launches.
        RuntimeEnvironment.getApplication().run { getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE) }.edit().putBoolean("v3_rate_picker", true).commit()
        server.payments.addCard("4242424242424242")
        server.sessions.park(1, now, 60)
        start()
        activity.clickIn("Zone 1201 Tryon St North", "Add time")
        payAnExpiredQuote { server.rates.sessionRatesAsked.clear() }
        waitUntil { server.rates.sessionRatesAsked.isNotEmpty() }
        // Re-pricing on the v3 picker asks exactly once, and only on the "rates" path.
        assertEquals(listOf("rates"), server.rates.sessionRatesAsked)
    }

    @Test
    fun aClosedRateOrZoneWithoutExtensionsClosesThePanelWithItsBanner() {
        server.sessions.park(1, now, 60)
        // Zone 3 gets settings with only parking enabled, and zone 1 is closed. Both sessions are
        // parked after these changes.
        server.zones.zone(3).settings = Zone.Settings(parkingEnabled = true)
        server.sessions.park(3, now, 60)
        server.zones.zone(1).isOpen = false
        start()
        for (zone in listOf("Zone 1201 Tryon St North", "Zone 1305 Elizabeth Ave")) {
            activity.clickIn(zone, "Add time")
            // Both cases close the panel and show the same closed-zone banner.
            waitUntil { panel == null && "The parking zone is closed." in activity.window.decorView.texts() }
            // Hides this banner before the next zone is tried, so that zone's wait has to find its
            // own banner.
            activity.window.decorView.find("The parking zone is closed.")!!.visibility = View.GONE
        }
        // Neither zone gets as far as a quote.
        assertTrue(server.quotes.quotes.isEmpty())
    }
}
