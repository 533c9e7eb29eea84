/*
 * Robolectric tests of the SMS preferences screen against StubServer. Each test points the app at
 * the server, enables SMS in zone 1 and parks a session there. The screen is then opened in
 * ControllerActivity, through the Account page or as a bare fragment. The tests edit the phone
 * number and switches, then check what the server stored and what a reopened screen shows. The
 * last test drives SmsSettingsViewModel directly to check when it asks for preferences.
 */
package account.sms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import app.login.openEntry
import app.login.signIn
import app.login.startApp
import clock.AppClock
import di.Injector
import io.parking.core.R
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserSettings
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** SMS alerts, as the Account page, the checkout's result and the session detail open them, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SmsPreferencesTest {
    /**
     * One server per test, closed after it.
     */
    private val server = StubServer()
    private var sessionId = 0L

    @Before
    fun start() {
        useServer(server)
        // Zone 1 turns on SMS with receipts on by default, which the tests rely on when they wait
        // for the receipts switch to start checked.
        server.zones.zones.first { it.id == 1L }.settings = Zone.Settings(parkingEnabled = true, smsEnabled = true, smsReceiptsEnabledByDefault = true)
        // Parks in zone 1 from five minutes ago; the returned id is handed to every opened screen.
        sessionId = server.sessions.park(1, AppClock.now().minusMinutes(5), 60).id
    }

    @After
    fun stop() = server.close()

    /**
     * Builds and fully starts ControllerActivity on the SMS preferences controller for the parked
     * session.
     */
    private fun open(): Activity = Robolectric.buildActivity(
        ControllerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.SMS_PREFERENCES_CONTROLLER).putExtra(ControllerActivity.BUNDLE_SESSION_ID, sessionId)
    ).setup().get()

    private fun Activity.switch(id: Int) = findViewById<SwitchCompat>(id)

    /**
     * Runs main-looper tasks queued within the next second, letting animations and posted work
     * finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun thePhoneAndSwitchesAreSavedOnTheBackEndAndReadBack() {
        server.account.user = User(5, email = "pat@example.com")
        var activity = open()
        // The receipts switch turning on shows that the account and zone defaults have loaded.
        waitUntil { activity.switch(R.id.sw_receipts).isChecked }
        assertFalse(activity.switch(R.id.sw_reminders).isChecked)
        activity.findViewById<EditText>(R.id.phone_number_edit_text).setText("704 555 0123")
        activity.switch(R.id.sw_receipts).isChecked = false
        activity.switch(R.id.sw_reminders).isChecked = true
        activity.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { activity.isFinishing }
        // The number is saved in international form: "704 555 0123" with the default +1 prefix
        // becomes "+17045550123", and the two switches become UserSettings(false, true).
        assertEquals(User(5, "pat@example.com", phone = "+17045550123", userSettings = UserSettings(false, true)), server.account.user)

        activity = open()
        // On reopening, the field shows the stored number without its country prefix.
        waitUntil { activity.findViewById<EditText>(R.id.phone_number_edit_text).text.toString() == "7045550123" }
        assertEquals(listOf(false, true), listOf(activity.switch(R.id.sw_receipts).isChecked, activity.switch(R.id.sw_reminders).isChecked))
    }

    @Test
    fun aCountryPickedFromTheAccountPagesEntryIsSavedAndReopened() {
        server.account.user = User(5, email = "pat@example.com", userSettings = UserSettings(true))
        val app = server.startApp()
        var screen = app.openEntry(R.string.account_sms_alerts)
        waitUntil { screen.switch(R.id.sw_receipts).isChecked } // the account is loaded
        assertEquals("+1", screen.findViewById<TextView>(R.id.country_prefix_field).text.toString())
        screen.findViewById<View>(R.id.select_country_layout).performClick()
        settle() // the picker's slide ends, the screen below gives up its view
        val list = screen.findViewById<ListView>(R.id.country_list)
        // Clicks the row whose adapter item is the United Kingdom entry, found by its text rather
        // than by a fixed position.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == "United Kingdom (+44)" }, 0)
        settle()
        assertEquals("+44", screen.findViewById<TextView>(R.id.country_prefix_field).text.toString())
        screen.findViewById<EditText>(R.id.phone_number_edit_text).setText("7700 900123")
        screen.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { screen.isFinishing }
        // The +44 prefix joined with the digits of "7700 900123" forms the saved number.
        assertEquals("+447700900123", server.account.user.phone)

        screen = app.openEntry(R.string.account_sms_alerts)
        waitUntil { screen.findViewById<EditText>(R.id.phone_number_edit_text).text.toString() == "7700900123" }
        // The chosen country survives reopening, so the prefix is derived from the stored number
        // rather than reset to +1.
        assertEquals("+44", screen.findViewById<TextView>(R.id.country_prefix_field).text.toString())
    }

    @Test
    fun aPhoneAccountKeepsItsNumberAndCancelLeavesWithoutSaving() {
        // signIn(registered = true) gives an account with a phone, which the screen shows but does
        // not let the user edit.
        server.signIn(registered = true)
        val activity = open()
        val phone = activity.findViewById<EditText>(R.id.phone_number_edit_text)
        waitUntil { phone.text.toString() == "4155550123" }
        assertFalse(phone.isEnabled)
        activity.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        // Cancel must leave the stored settings at their defaults.
        assertEquals(UserSettings(), server.account.user.userSettings)
    }

    @Test
    fun theFragmentStaysOnceResumedAndItsCancelRemovesIt() {
        server.account.user = User(5, email = "pat@example.com")
        // A plain activity hosts the fragment, so this test runs outside ControllerActivity.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        // The tag lets the test later check that the fragment was removed.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SmsSettingsFragment.newInstance(sessionId), "SMS_PREFERENCES_FRAGMENT").commitNow()
        waitUntil { activity.switch(R.id.sw_receipts)?.isChecked == true }
        activity.findViewById<View>(R.id.btn_cancel).performClick()
        // Here cancel removes the fragment from its manager, as there is no controller screen to
        // finish.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("SMS_PREFERENCES_FRAGMENT") == null }
    }

    @Test
    fun smsPreferencesAreAskedForOnlyWithAPhoneAndAChoiceNeverMade() {
        // Builds a fresh view model over the given stored settings and phone state, and reports
        // whether its latest state asks for SMS preferences.
        fun asks(settings: UserSettings, phoneEntered: Boolean): Boolean {
            server.account.user = User(5, userSettings = settings)
            val model = SmsSettingsViewModel(Injector.get(UserRepository::class.java))
            val states = mutableListOf<ViewState>()
            // observeForever collects every emitted state without a lifecycle owner.
            model.getState().observeForever(Observer { states += it })
            model.setPhoneEntered(phoneEntered)
            waitUntil { states.isNotEmpty() }
            return states.last() is SmsPreferencesRequired
        }
        // With receipts on, reminders unset and a phone entered, the screen asks.
        assertTrue(asks(UserSettings(true, null), true))
        // Without a phone, or once reminders are decided, it does not ask.
        assertFalse(asks(UserSettings(true, null), false))
        assertFalse(asks(UserSettings(true, false), true))
    }
}
