/*
 * Robolectric tests of the profile screen, run against a StubServer that each test instance
 * creates, registers with useServer and closes afterwards. Tests sign in through signIn. They then
 * open the screen either directly in its onboarding form through setUp, or from the Account page
 * through startApp and openEntry. After acting on the screen they check the stub's account record.
 * Dialog confirmations go through confirm, and a return to the app's start is detected with
 * launched, which drains the activity's queue of started intents.
 */
package app.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import di.Injector
import io.parking.core.R
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.auth.AuthService.Method
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.pager
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile: its set-up by a new account, and the Account page's profile with log out and delete. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own stub and no accounts or
     * codes carry over between tests.
     */
    private val server = StubServer().also(::useServer)

    @After
    fun stop() = server.close()

    /**
     * Opens the profile controller with the onboarding flag set. These are the same two extras
     * that TermsTest expects the terms screen to send once a new account accepts.
     */
    private fun setUp() = start(
        Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.PROFILE_CONTROLLER).putExtra(ControllerActivity.BUNDLE_ONBOARDING, true)
    )

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Pulls started intents until one carries the launcher category. any stops at that match, so
     * intents before it are consumed and intents after it stay queued.
     */
    private fun Activity.launched() = generateSequence { shadowOf(this).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_LAUNCHER) }

    /**
     * Clicks the positive button of the newest AlertDialog, then idles the main looper so the work
     * the click posts runs before the test checks anything.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theProfileSetUpRegistersTheAccountAndComesBackFromTheBackEnd() {
        val account = server.signIn()
        val screen = setUp()
        screen.shows("Set up your account")
        // The number field's hint shows the signed-in number with a +1 prefix, so waiting on it
        // makes sure the account has loaded before any field is typed.
        waitUntil { screen.findViewById<EditText>(R.id.number_input).hint == "+14155550123" } // the account is loaded
        screen.type(R.id.name_input, "Ada")
        // The last name goes into the field with the expiry_input id, and the assertion below
        // reads it back as lastName.
        screen.type(R.id.expiry_input, "Lovelace")
        screen.type(R.id.email_input, "ada@example.com")
        screen.tap(R.id.submit_button)
        waitUntil { account.firstName != null }
        screen.shows("Your wallet balance") // with no card yet, the set-up goes on to a wallet offer
        assertEquals(listOf("Ada", "Lovelace", "ada@example.com"), listOf(account.firstName, account.lastName, account.email))
        val app = server.startApp()
        // A signed-in app's pager has three pages, while logOutReturnsToTheGuestState expects two
        // once signed out.
        assertEquals(3, app.pager()!!.adapter!!.itemCount)

        val profile = app.openEntry(R.string.account_profile)
        // The wait is on the profile loaded by a second start, so the stored names are read back
        // from the stub rather than from the set-up screen.
        waitUntil { profile.findViewById<EditText>(R.id.expiry_input).text.toString() == "Lovelace" }
        assertEquals("Ada", profile.findViewById<EditText>(R.id.name_input).text.toString())
        assertEquals("+14155550123", profile.findViewById<EditText>(R.id.number_input).hint)
    }

    @Test
    fun theSetUpAsksForTheRequiredFields() {
        val account = server.signIn()
        val screen = setUp()
        screen.shows("Set up your account")
        screen.tap(R.id.submit_button)
        assertEquals("Enter your first name.", screen.findViewById<TextInputLayout>(R.id.name_layout).error)
        assertEquals("Enter your email.", screen.findViewById<TextInputLayout>(R.id.email_layout).error)
        assertNull(account.firstName)
    }

    @Test
    fun anEmailAccountsPhoneThatDoesNotParseShowsAsStored() {
        // The phone is set on the stub account after sign-in but before the app starts. The
        // profile therefore loads this value and, since it does not parse, shows it unchanged.
        server.signIn("ada@example.com", registered = true, method = Method.EMAIL).phone = "+999 555 0123"
        val profile = server.startApp().openEntry(R.string.account_profile)
        waitUntil { profile.findViewById<EditText>(R.id.number_input).text.toString() == "+999 555 0123" }
    }

    @Test
    fun logOutReturnsToTheGuestState() {
        server.signIn(registered = true)
        val profile = server.startApp().openEntry(R.string.account_profile)
        profile.shows("Your profile")
        // Triggers the toolbar's log out item directly, and confirm then accepts the dialog it
        // opens.
        profile.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_log_out, 0)
        confirm()
        assertTrue(profile.launched())
        assertFalse(Injector.get(AuthRepository::class.java).isSignedIn)
        assertEquals(2, server.startApp().pager()!!.adapter!!.itemCount)
    }

    @Test
    fun deleteRemovesTheAccount() {
        server.signIn(registered = true)
        val profile = server.startApp().openEntry(R.string.account_profile)
        profile.shows("Delete account")
        // Waits just over a second, as tap does, before this plain click on the button found by
        // its text.
        Thread.sleep(1100)
        profile.window.decorView.withText("Delete account")!!.performClick()
        confirm()
        // Deleting must both empty the stub's accounts and restart the app at its launcher entry.
        waitUntil { server.auth.accounts.isEmpty() }
        waitUntil { profile.launched() }
        assertFalse(Injector.get(AuthRepository::class.java).isSignedIn)
    }
}
