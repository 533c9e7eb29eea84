/*
 * Each test parks sessions on the StubServer relative to a fixed now, starts the app, and opens a
 * session's detail from the home page or from Parking history. It then reads the detail's rows,
 * clock and tiles or drives its dialogs, and checks the server afterwards. Expected times are
 * formatted in the America/New_York zone, whichever zone the device uses. Before each test, zone 1
 * has parking, extensions, SMS and stopping enabled and park-here-again is switched on; the
 * default time zone is restored afterwards, since one test changes it.
 */
package app.session.detail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.signIn
import app.lorvotor.find
import app.lorvotor.nextControllerIntent
import app.lorvotor.startHome
import app.lorvotor.stopTestWorkManager
import app.lorvotor.texts
import app.lorvotor.useTestWorkManager
import clock.AppClock
import com.google.android.material.textfield.TextInputLayout
import formatting.formatTime
import io.parking.core.R
import io.parking.core.data.session.Session
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.useServer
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import settings.Settings
import java.time.Duration
import java.util.TimeZone

/** The session detail, opened from the home page's rows, against the stub server (on a screen wide enough for all its tiles). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1000dp")
class SessionDetailTest {
    private val server = StubServer()
    /**
     * Captured once per test instance; park() offsets every session from it.
     */
    private val now = AppClock.now()
    private val newYork = ZoneId.of("America/New_York")
    /**
     * Saved so stop() can undo the Tokyo default set in the last test.
     */
    private val deviceZone = TimeZone.getDefault()

    @Before
    fun start() {
        useTestWorkManager()
        useServer(server)
        server.zones.zones.first { it.id == 1L }.settings = Zone.Settings(parkingEnabled = true, extensionsEnabled = true, smsEnabled = true, stopParkingEnabled = true)
        server.settings.settings = Settings(features = Settings.Features(isParkHereAgainEnabled = true))
    }

    @After
    fun stop() {
        server.close()
        stopTestWorkManager()
        TimeZone.setDefault(deviceZone)
    }

    /**
     * Starts the session minutesAgo before now and lasting minutes: park(1, 30, 90) began half an
     * hour ago and ends an hour from now.
     */
    private fun park(zone: Long, minutesAgo: Long, minutes: Long): Session = server.sessions.park(zone, now.minusMinutes(minutesAgo), minutes)

    /** The app's start, then the home page's row of [row] opens its detail. */
    private fun openFromHome(row: String): Activity {
        val home = startHome(server)
        // The row's text sits two levels below the clickable row view.
        home.window.decorView.find(row)!!.let { (it.parent.parent as View).performClick() }
        val intent = nextControllerIntent()!!
        assertEquals(Controller.SESSION_DETAIL_CONTROLLER, intent.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        // Returns the detail only once both the details rows and the tile carousel hold text.
        return Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get().also { activity ->
            waitUntil { listOf(R.id.details_view, R.id.carousel).all { activity.findViewById<View>(it)?.texts()?.isNotEmpty() == true } }
        }
    }

    /** The app's start, then Parking history's row of [row] opens its detail. */
    private fun openFromHistory(row: String): Activity {
        startHome(server).window.decorView.find("Parking history")!!.performClick()
        val history = Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()!!).setup().get()
        // Once the row appears, its text's direct parent is the clickable row, one level fewer
        // than on the home page.
        waitUntil { history.window.decorView.find(row) != null }
        (history.window.decorView.find(row)!!.parent as View).performClick()
        // Unlike openFromHome, this does not wait; callers poll for what they need.
        return Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()!!).setup().get()
    }

    private fun Activity.texts() = window.decorView.texts()

    /**
     * Empty texts are dropped, so only labels and subtitles remain.
     */
    private fun Activity.tiles() = findViewById<View>(R.id.carousel).texts().filter { it.isNotEmpty() }

    private fun Activity.tap(tile: String) = (window.decorView.find(tile)!!.parent as View).performClick()

    private val invalidCode = "This validation code is not valid."

    /**
     * Each call returns the most recent dialog, so after a dialog is dismissed and reopened it
     * reads the new one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Lets the snackbar slide in until it shows [text]. */
    private fun Activity.showsSnackbar(text: String) = waitUntil {
        // Advancing the main looper by 250 ms on each poll moves the snackbar's animation forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        text in texts()
    }

    private fun Activity.tapAfterThrottle(tile: String) {
        // Sleeps just over a second of real time first, so the tap comes more than a second after
        // the previous one.
        Thread.sleep(1100)
        tap(tile)
    }

    @Test
    fun anActiveSessionShowsItsRowsAndClockFromTheBackEndAndItsSmsTileOpensTheAlerts() {
        val session = park(1, 30, 90)
        val activity = openFromHome("Zone 1201 Tryon St North")
        val rows = activity.findViewById<View>(R.id.details_view).texts()
        val at = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        // Start and end are New York times in the medium date, short time style; the total for the
        // 90-minute session is $3.00.
        assertEquals(
            listOf(
                "Parking details", "Transaction code", "${session.id}", "Zone number", "1201", "Zone name", "Tryon St North", "Vehicle", "NC ABC1234",
                "Start", session.startTime.atZoneSameInstant(newYork).format(at), "End", session.endTime!!.atZoneSameInstant(newYork).format(at), "Total", "$3.00"
            ),
            rows
        )
        // The clock shows the session's end.
        assertEquals(session.endTime!!.formatTime(activity, newYork), activity.findViewById<TextView>(R.id.time_text).text.toString())
        waitUntil { "SMS alerts" in activity.findViewById<View>(R.id.carousel).texts() }
        // Not set up is the SMS tile's subtitle, listed as a text of its own.
        assertEquals(listOf("Add time", "SMS alerts", "Not set up", "Stop parking", "Set up receipts", "Save as quick park"), activity.tiles())

        activity.tap("SMS alerts")
        waitUntil { "Text me receipts" in activity.texts() }
    }

    @Test
    fun stopParkingEndsTheSessionOnTheBackEnd() {
        val session = park(1, 30, 90)
        val activity = openFromHome("Zone 1201 Tryon St North")
        activity.tap("Stop parking")
        // The stop confirmation is a dialog; its stop button ends the session, and the detail then
        // closes.
        dialog().findViewById<View>(R.id.button_stop)!!.performClick()
        waitUntil { activity.isFinishing }
        val stopped = server.sessions.sessions.single { it.id == session.id }.endTime!!
        // The stored end is moved earlier than planned and is no later than now.
        assertTrue(stopped.isBefore(session.endTime) && !stopped.isAfter(AppClock.now()))
    }

    @Test
    fun receiptsGoToTheEmailOnFileWhichIsSetUpFirstWhenThereIsNone() {
        // A registered account is signed in; its email is filled in by the dialog below.
        val account = server.signIn(registered = true)
        val session = park(1, 30, 90)
        val activity = openFromHome("Zone 1201 Tryon St North")
        activity.tap("Set up receipts")
        val email = dialog().findViewById<EditText>(R.id.email_edit_text)!!
        // An address without a domain is refused in place, with the dialog still open.
        email.setText("pat@")
        dialog().findViewById<View>(R.id.send_button)!!.performClick()
        assertEquals("Please enter a valid email.", dialog().findViewById<TextInputLayout>(R.id.email_text_input_layout)!!.error)
        email.setText("pat@example.com")
        dialog().findViewById<View>(R.id.send_button)!!.performClick()
        // Once saved, the tile changes from Set up receipts to Email receipt.
        waitUntil { !dialog().isShowing && "Email receipt" in activity.texts() }
        assertEquals("pat@example.com", account.email)

        activity.tapAfterThrottle("Email receipt")
        waitUntil { server.detail.receipts.isNotEmpty() }
        // One receipt was sent, pairing the session's id with the new email.
        assertEquals(listOf(session.id to "pat@example.com"), server.detail.receipts)
    }

    @Test
    fun aValidationCodeIsAcceptedOnceAndLowersTheTotal() {
        // The code takes 1 off the total.
        server.detail.validationCodes["PARK5"] = 1f
        val session = park(1, 30, 90)
        val activity = openFromHome("Zone 1201 Tryon St North")
        fun validate(code: String) {
            activity.findViewById<View>(R.id.validate_button).performClick()
            dialog().findViewById<EditText>(R.id.code_edit_text)!!.setText(code)
            dialog().findViewById<View>(R.id.confirm_button)!!.performClick()
        }
        validate("PK")
        // An unknown code leaves the error on the dialog's input.
        assertEquals(invalidCode, dialog().findViewById<TextInputLayout>(R.id.code_text_input_layout)!!.error)
        dialog().dismiss()
        validate("PARK5")
        // The $3.00 total drops by 1 to $2.00, both on screen and on the server.
        waitUntil { !dialog().isShowing && "$2.00" in activity.findViewById<View>(R.id.details_view).texts() }
        assertEquals(2f, server.sessions.sessions.single { it.id == session.id }.total)

        validate("PARK5")
        // The same code a second time is refused, and the total stays at 2.
        waitUntil { dialog().findViewById<TextInputLayout>(R.id.code_text_input_layout)!!.error == invalidCode }
        assertEquals(2f, server.sessions.sessions.single { it.id == session.id }.total)
    }

    @Test
    fun aGatedSessionOffersItsQrCodeWhileItRunsAndOnlyItsReceiptOnceItEnded() {
        // A gated session in zone 4 without an end; it is the only session parked, hence index 0
        // below.
        val gated = server.sessions.park(4, now.minusMinutes(30), null, "qrgated")
        val running = openFromHome("Zone 1410 South End Garage")
        waitUntil { "QR code" in running.tiles() }
        assertEquals(listOf("QR code", "Update payment method", "Set up receipts"), running.tiles())

        // A copy ended now replaces it, and this time the detail is opened from history.
        server.sessions.sessions[0] = gated.copy(endTime = AppClock.now())
        val ended = openFromHistory("Zone 1410")
        waitUntil { ended.findViewById<View>(R.id.carousel)?.texts()?.let { it.isNotEmpty() && "Update payment method" !in it } == true }
        assertEquals(listOf("Set up receipts"), ended.tiles())
    }

    @Test
    fun parkingHereAgainAsksForAQuoteAndOpensCheckoutOrTellsWhyNot() {
        // A 60-minute session in zone 2 that began 300 minutes ago, so it ended four hours ago.
        park(2, 300, 60)
        val activity = openFromHome("Zone 1202 College St")
        // Closing the zone after the detail is open makes the quote request fail with the
        // zone-closed message.
        server.zones.zones.first { it.id == 2L }.isOpen = false
        activity.findViewById<LoadingButton>(R.id.park_here_again_button).button!!.performClick()
        activity.showsSnackbar(activity.getString(R.string.quote_error_zone_closed))

        server.zones.zones.first { it.id == 2L }.isOpen = true
        activity.findViewById<LoadingButton>(R.id.park_here_again_button).button!!.performClick()
        var checkout: Intent? = null
        waitUntil { nextControllerIntent()?.let { checkout = it } != null }
        assertEquals(Controller.CONFIRM_PAYMENT_CONTROLLER, checkout!!.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        val bundle = checkout!!.getBundleExtra(ControllerActivity.QUICK_PARK_BUNDLE_KEY)!!
        // The quick-park bundle carries the new quote's id, 1, with the zone's id and name.
        assertEquals(listOf(1L, 2L, "College St"), listOf(bundle.getLong("BUNDLE_QUOTE_ID"), bundle.getLong("BUNDLE_ZONE_ID"), bundle.getString("BUNDLE_ZONE_NAME")))
        // The single quote requested has the 60-minute length of the earlier session.
        assertEquals(60L, server.quotes.quotes.values.single().request.duration)
    }

    @Test
    fun anOpenSessionsDetailGivesItsTimesAndDayInItsZonesTimeZoneAsTheHomePageDoesRunningAndEnded() {
        // The device zone differs from the zone's own, so only formatting in the zone's time zone
        // matches.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val evening = now.atZoneSameInstant(newYork).minusDays(1).withHour(21).withMinute(0) // the next day in Tokyo
        // The same instant, moved to AppClock's offset before it is stored.
        val session = server.sessions.park(4, evening.toOffsetDateTime().withOffsetSameInstant(AppClock.now().offset), null, "qrgated")
        val home = startHome(server)
        home.window.decorView.find("Zone 1410 South End Garage")!!.let { (it.parent.parent as View).performClick() }
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()!!).setup().get()
        val start = { activity.findViewById<TextView>(R.id.start_time_text)?.text?.toString() }
        waitUntil { !start().isNullOrEmpty() }
        // The start text matches formatTime in New York, not in the device zone.
        assertEquals(session.startTime.formatTime(activity, newYork), start())

        val end = AppClock.now()
        server.sessions.sessions[0] = session.copy(endTime = end)
        val ended = openFromHistory("Zone 1410")
        val times = listOf(session.startTime, end).map { it.atZoneSameInstant(newYork).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)) }
        waitUntil { ended.findViewById<View>(R.id.details_view)?.texts()?.containsAll(times) == true }
        // The day shown is the New York day of the evening start, not the Tokyo one.
        assertEquals("${evening.dayOfMonth}", ended.findViewById<TextView>(R.id.day_text).text.toString())
    }
}
