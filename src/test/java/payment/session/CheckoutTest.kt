/*
 * Drives the app end to end under Robolectric against StubServer. Each checkout test picks zone
 * 1202 from Find parking's nearby list, parks in space 3 for an hour, and lands on the checkout
 * started as a second activity. All waiting goes through settle, which advances the main looper in
 * 50 ms steps until a condition holds or 10 s of real time pass. tap and shows are settle with a
 * click or a text check. start must set the time zone, account and location before checkout()
 * opens the app, and stop closes the server and restores the zone.
 */
package payment.session

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.start
import app.login.startApp
import com.google.android.material.appbar.MaterialToolbar
import io.parking.core.R
import io.parking.core.locate
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.pager
import io.parking.core.texts
import io.parking.core.withText
import io.parking.server.StubServer
import java.time.Duration
import java.util.TimeZone
import model.SessionData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/** The checkout of a session started from Find parking (zone 1202, space 3, an hour), from the app's start, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CheckoutTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server with no cards,
     * quotes or sessions.
     */
    private val server = StubServer()
    /**
     * Captured when the instance is built, before start changes it, so stop can put the device's
     * zone back.
     */
    private val deviceZone = TimeZone.getDefault()
    private lateinit var activity: Activity

    @Before
    fun start() {
        // The device is far from the zone (America/New_York).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        server.account.status = SessionData(registered = true)
        // The location is set here, before checkout() starts the app.
        locate(35.2279, -80.8421)
    }

    @After
    fun stop() {
        server.close()
        TimeZone.setDefault(deviceZone)
    }

    /** Runs the main looper, its clock too (scene transitions and sheets), until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor moves the looper's clock 50 ms and runs the tasks due by then, so delayed
            // transitions finish. The short real sleep gives other threads time between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Retries until a shown view with that text exists and its click is handled, so it also waits
     * for the view to appear.
     */
    private fun tap(text: String) = settle { activity.window.decorView.withText(text)?.takeIf { it.isShown }?.performClick() == true }

    private fun shows(text: String) = settle { text in activity.window.decorView.texts() }

    /** Find parking's row of zone 1202, its "Park here", then space 3 for an hour: the checkout of that quote. */
    private fun checkout() {
        val app = server.startApp()
        app.pager()!!.currentItem = 0
        // A lambda, so each pass looks the list up again, since it may not exist yet.
        val zones = { app.findViewById<RecyclerView>(R.id.recycler_nearby_zones) }
        // Scans the list's laid-out rows for the one holding "Charlotte 1202" and clicks it,
        // retrying until such a row is there.
        settle { zones()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.withText("Charlotte 1202") != null } }?.performClick() == true }
        settle { app.findViewById<View>(R.id.park_button)?.isShown == true }
        app.findViewById<View>(R.id.park_button).performClick()
        // Robolectric records the activity that "Park here" starts without running it. It is taken
        // from the record and started, and all later taps go to it.
        activity = start(shadowOf(app).nextStartedActivity)
        tap("3")
        tap("1 h")
        tap(activity.getString(R.string.done))
        // An empty duration means the quote is not on screen yet.
        settle { activity.findViewById<TextView>(R.id.confirm_duration)?.text?.isNotEmpty() == true }
    }

    @Test
    fun theCheckoutShowsTheZoneSpaceAndEndTimeOfTheQuoteInTheZonesTimeZone() {
        checkout()
        val quote = server.quotes.quotes.values.single().quote
        // The device runs on Tokyo time, so formatting in New York's zone proves the checkout uses
        // the zone's time. For example, an end at 15:00 UTC shows as 11:00 AM in New York under
        // daylight time, but as 12:00 AM in Tokyo.
        val until = quote.endTime.atZoneSameInstant(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("h:mm a"))
        assertEquals("1202 · College St · 3", activity.findViewById<TextView>(R.id.confirm_zone).text.toString())
        assertEquals("1 h · Until $until", activity.findViewById<TextView>(R.id.confirm_duration).text.toString())
    }

    @Test
    fun aCardPickedFromTheCheckoutsPaymentListIsTheOneThatPays() {
        server.payments.addCard("4242424242424242")
        // The Visa, added first, is the card the checkout starts on. The Mastercard's value is
        // kept to compare with the card the session records.
        val mastercard = server.payments.addCard("5555555555554444")
        checkout()
        val method = { activity.findViewById<TextView>(R.id.confirm_payment_method)?.text?.toString() }
        settle { method() == "VISA •••• 4242" }
        activity.findViewById<View>(R.id.confirm_payment_method).performClick()
        tap("MASTERCARD •••• 4444")
        settle { method() == "MASTERCARD •••• 4444" }
        // The click goes to the button inside LoadingButton.
        activity.findViewById<LoadingButton>(R.id.confirm_pay_button).button.performClick()
        settle { server.sessions.sessions.isNotEmpty() }
        assertEquals(mastercard, server.sessions.sessions.single().card)
    }

    @Test
    fun aCardTheTokenizerRefusesFromTheCheckoutsPaymentListSaysSo() {
        checkout()
        activity.findViewById<View>(R.id.confirm_payment_method).performClick()
        // No card has been added here, so the payment list opens empty.
        shows("No payment methods yet. Add one with +.")
        // The add action appears only once the payment screen's toolbar menu exists, so the test
        // waits for it.
        settle { activity.findViewById<MaterialToolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_add_payment) != null }
        activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add_payment, 0)
        shows("Add card")
        // This number differs from the valid test number 4242424242424242 only in its last digit,
        // so its Luhn check digit does not hold.
        activity.findViewById<EditText>(R.id.card_number).setText("4242424242424241")
        activity.findViewById<View>(R.id.save_button).performClick()
        shows("The card could not be saved.")
        // The refused card never reaches the server's stored cards.
        assertTrue(server.payments.cards.isEmpty())
    }
}
