/*
 * Robolectric tests of the home page's session rows, quick parks, reminders and warnings, each
 * against a fresh StubServer. Sessions are parked relative to a clock reading taken once per test.
 * A test WorkManager runs inline before each test and is torn down after, so scheduled reminders
 * can be read back with uniqueWork. startHome opens the app on its loaded home page with earlier
 * started intents drained, so nextControllerIntent sees only what a tap starts.
 */
package app.lorvotor

import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import app.notifications.pager.PagerNotificationHolder
import clock.AppClock
import com.google.gson.Gson
import config.LongSessionWarning
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker
import io.parking.core.data.session.notifications.SessionNotification
import io.parking.core.data.zone.cpolocation.LanguageAndText
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.scenes.pager.notifications.PagerNotification
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings.Settings

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Not passed to useServer here; startHome hands it to launchApp instead.
     */
    private val server = StubServer()
    /**
     * One reading for all parks in a test keeps their start and end times consistent with each
     * other.
     */
    private val now = AppClock.now()

    @Before
    fun workManager() = useTestWorkManager()

    @After
    fun stop() {
        server.close()
        // Closes the in-memory work database and clears the delegate, so the next test builds its
        // own.
        stopTestWorkManager()
    }

    @Test
    fun rowsAreBuiltFromTheBackEndsSessionsAndATapOpensTheDetail() {
        // Started 30 minutes ago for 90, so it is still active. The 60-minute one from five hours
        // ago has ended and shows under recent sessions.
        val active = server.sessions.park(1, now.minusMinutes(30), 90)
        server.sessions.park(2, now.minusHours(5), 60)
        val activity = startHome(server)
        val texts = activity.home().requireView().texts()
        // texts keeps depth-first order, so the first text after the heading belongs to the first
        // active row.
        assertEquals(listOf("Active Sessions", "Zone 1201 Tryon St North"), texts.subList(texts.indexOf("Active Sessions"), texts.indexOf("Active Sessions") + 2))
        assertTrue(texts.containsAll(listOf("Add time", "Recent Sessions", "Zone 1202 College St")))

        // The zone text sits two levels below the row that takes the click.
        activity.window.decorView.find("Zone 1201 Tryon St North")!!.let { (it.parent.parent as android.view.View).performClick() }
        val detail = nextControllerIntent()!!
        assertEquals(Controller.SESSION_DETAIL_CONTROLLER, detail.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        assertEquals(active.id, detail.getLongExtra(ControllerActivity.BUNDLE_SESSION_ID, 0))
        // The default of true makes the assertion fail if the extra is missing.
        assertFalse(detail.getBooleanExtra(ControllerActivity.BUNDLE_IS_OPEN_SESSION, true))
    }

    @Test
    fun remindersAreScheduledForTheFirstExpiringSessionAndCancelledWhenNoneIsLeft() {
        // Ends 30 minutes from now (10 minutes ago plus 40), before the second session's 60, so it
        // expires first. The third session runs for two days.
        val first = server.sessions.park(1, now.minusMinutes(10), 40)
        server.sessions.park(2, now.minusMinutes(10), 70)
        val long = server.sessions.park(3, now.minusHours(1), 2 * 1440)
        val activity = startHome(server)
        val expiry = ActiveSessionCoroutineWorker::class.java.name
        // The expiry reminder is unique work named after the worker's class; this waits until the
        // home page has enqueued it.
        waitUntil { uniqueWork(expiry).isNotEmpty() }
        // The work's input holds the reminder as JSON under configuration, read back from the work
        // database.
        val input = WorkManagerImpl.getInstance(activity).workDatabase.workSpecDao().getWorkSpec(uniqueWork(expiry).single().id.toString())!!.input
        val reminder = Gson().fromJson(input.getString("configuration"), SessionNotification::class.java)
        assertEquals(first.id, reminder.sessionId)
        // Five minutes before the first session's end, in epoch milliseconds: an end at now plus
        // 30 minutes triggers at now plus 25.
        assertEquals(first.endTime!!.minusMinutes(5).toEpochSecond() * 1000, reminder.triggerAtMillis)
        // The long session gets its own unique work, named with its id.
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork("session_reminder_${long.id}").single().state)

        server.sessions.sessions.remove(long)
        // Refreshing rereads the stub, so the removed session's reminder is cancelled; once no
        // sessions are left, the expiry work is cancelled too.
        activity.home().viewModel.refresh()
        waitUntil { uniqueWork("session_reminder_${long.id}").single().state == WorkInfo.State.CANCELLED }
        server.sessions.sessions.clear()
        activity.home().viewModel.refresh()
        waitUntil { uniqueWork(expiry).single().state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun anUnauthorisedAnswerStopsTheExpiryReminder() {
        server.sessions.park(1, now.minusMinutes(10), 40)
        val activity = startHome(server)
        val expiry = ActiveSessionCoroutineWorker::class.java.name
        waitUntil { uniqueWork(expiry).isNotEmpty() }
        // From here the stub answers as signed out.
        server.sessions.signedIn = false
        // observeForever keeps the LiveData active, so the fetch runs without a screen observing
        // it.
        activity.home().sessionRepository.getSessions().observeForever {}
        waitUntil { uniqueWork(expiry).single().state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun aQuickParkIsSavedAndDeletedOnTheBackEnd() {
        val past = server.sessions.park(2, now.minusHours(5), 60, spaceId = 12)
        val activity = startHome(server)
        activity.clickIn("Zone 1202 College St", "Save as quick park")
        waitUntil { server.sessions.savedSessions.isNotEmpty() }
        val saved = server.sessions.savedSessions.single()
        // Saved fields are compared as strings: the session id, the 60-minute duration, zone 2 and
        // space 12.
        assertEquals(listOf(past.id.toString(), "60", "2", "12"), listOf(saved.sessionId, saved.parkTime.toString(), saved.zone.id.toString(), saved.spaceId.toString()))

        // The delete button lives on the quick park card, so the test waits for the view model to
        // hold the saved entry and then opens the sheet.
        waitUntil { activity.home().viewModel.sessionState.value?.savedQuickParks?.isNotEmpty() == true }
        activity.expandSheet()
        activity.clickIn("60 min", "Delete")
        waitUntil { server.sessions.savedSessions.isEmpty() }
    }

    @Test
    fun parkingAgainFromAQuickParkOpensCheckoutWithItsQuoteAndSpace() {
        server.sessions.park(2, now.minusHours(5), 45, spaceId = 203)
        val activity = startHome(server)
        activity.clickIn("Zone 1202 College St", "Save as quick park")
        waitUntil { activity.home().viewModel.sessionState.value?.savedQuickParks?.isNotEmpty() == true }
        activity.expandSheet()
        activity.clickIn("45 min", "Park again")
        waitUntil { server.quotes.quotes.isNotEmpty() }
        // nextControllerIntent consumes intents, so the match found while waiting is kept in
        // checkout.
        waitUntil { nextControllerIntent()?.let { checkout = it } != null }
        assertEquals(Controller.CONFIRM_PAYMENT_CONTROLLER, checkout!!.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        val bundle = checkout!!.getBundleExtra(ControllerActivity.QUICK_PARK_BUNDLE_KEY)!!
        assertEquals(listOf(1L, 2L, "1202", "3"), listOf(bundle.getLong("BUNDLE_QUOTE_ID"), bundle.getLong("BUNDLE_ZONE_ID"), bundle.getString("BUNDLE_ZONE_NUMBER"), bundle.getString("BUNDLE_SPACE_OR_LPN")))
        // The quote request carries the 45-minute duration of the saved session.
        assertEquals(45L, server.quotes.quotes.values.single().request.duration)
    }

    /**
     * Set inside the waitUntil lambda above.
     */
    private var checkout: android.content.Intent? = null

    @Test
    fun aPagerNotificationRefreshesTheHomePage() {
        val activity = startHome(server)
        // Parked after the page loaded, so only a refresh can show it.
        server.sessions.park(5, now, 60)
        PagerNotificationHolder.liveData.postValue(Triple("Parking", "Your session started", PagerNotification.SESSION_STARTED))
        waitUntil { "Zone 1501 Stadium Lot A" in activity.home().requireView().texts() }
        // The holder is reset to null once handled, so the same notification is not handled again.
        assertEquals(null, PagerNotificationHolder.liveData.value)
    }

    @Test
    fun aLongOpenSessionWarnsUntilTheWarningIsDismissed() {
        val warning = "Gated parking runs over two hours"
        // One warning rule for sessions of type qrgated after two hours.
        server.settings.settings = Settings(
            features = Settings.Features(longSessionWarnings = Settings.LongSessionWarnings(listOf(LongSessionWarning("qrgated", 2, listOf(LanguageAndText("en", warning))))))
        )
        // Open for three hours with no duration, which is past the two-hour rule.
        server.sessions.park(4, now.minusHours(3), null, "qrgated")
        val activity = startHome(server)
        assertTrue(warning in activity.home().requireView().texts())
        activity.clickIn(warning, "Dismiss")
        waitUntil { warning !in activity.home().requireView().texts() }
        // Dismissing removes only the warning; the session's row stays.
        assertTrue("Zone 1410 South End Garage" in activity.home().requireView().texts())
    }

    @Test
    fun anEvSessionWithoutParkingAsksForParkingInItsZone() {
        // An ocpi_ev session with no duration, which the page marks as needing parking.
        server.sessions.park(7, now.minusMinutes(20), null, "ocpi_ev")
        val activity = startHome(server)
        assertTrue(RuntimeEnvironment.getApplication().getString(io.parking.core.R.string.requires_parking_warning) in activity.home().requireView().texts())
        activity.clickIn("Zone 2001 EV Hub", "Add parking")
        val create = nextControllerIntent()!!
        assertEquals(Controller.CREATE_SESSION_CONTROLLER, create.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        // The selected zone travels as a JSON string, and the check looks for its id 7.
        assertTrue(create.getStringExtra(ControllerActivity.BUNDLE_SELECTED_ZONE)!!.contains("\"id\":7"))
    }
}
