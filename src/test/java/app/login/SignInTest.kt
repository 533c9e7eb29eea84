/*
 * Robolectric tests of the sign-in flow against a StubServer registered per test instance. Screens
 * come either from the first start's queued intent or from the Account page through codeScreen,
 * which types a number and submits it. Codes are then read straight from the stub's code map and
 * entered into the CodeView. Success is judged by AuthRepository.isSignedIn, by the terms screen
 * appearing, or by the app restarting at its launcher entry.
 */
package app.login

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import di.Injector
import io.parking.core.R
import io.parking.core.data.auth.AuthRepository
import io.parking.core.ui.widgets.CodeView
import io.parking.core.locate
import io.parking.core.pager
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in, offered on the first start and on the Account page: the phone number, the code from the stub back end, its errors. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val server = StubServer().also(::useServer)

    @After
    fun stop() = server.close()

    @Test
    fun aWrongCodeShowsItsErrorAndTheRightOneSignsIn() {
        // On a first start the app queues the sign-in screen, which start then runs.
        val screen = start(shadowOf(server.startApp()).nextStartedActivity)
        // The formatted input is normalised: the stub keys its code by method and the +1 form,
        // while the prompt repeats the number in formatted form.
        screen.findViewById<EditText>(R.id.contact_input).setText("(415) 555-0123")
        screen.tap(R.id.submit_button)
        screen.shows("Enter the code we sent to (415) 555-0123.")
        val code = server.auth.codes.getValue("PHONE:+14155550123")
        val field = screen.findViewById<CodeView>(R.id.code_field)

        // Picks a code certain to differ from the real one: a real 000000 gets 111111, and
        // anything else gets 000000.
        field.setCode(if (code == "000000") "111111" else "000000")
        screen.shows("That code is not right. Please try again.")
        assertFalse(Injector.get(AuthRepository::class.java).isSignedIn)

        field.setCode(code)
        // A new account has no set-up yet, so the right code leads on to the terms screen's agree
        // button.
        screen.shows("Agree and continue")
        assertTrue(Injector.get(AuthRepository::class.java).isSignedIn)
    }

    /**
     * Goes through the Account page's sign-in entry, so the screen is a ControllerActivity started
     * from the running app.
     */
    private fun codeScreen(number: String = "4155550123"): AppCompatActivity {
        val screen = server.startApp().openEntry(R.string.account_sign_in)
        screen.findViewById<EditText>(R.id.contact_input).setText(number)
        screen.tap(R.id.submit_button)
        return screen
    }

    @Test
    fun anAccountThatIsSetUpGoesStraightHome() {
        server.signIn(registered = true)
        // Logging out leaves the stub account with its set-up done, so the next code skips terms
        // and profile and restarts the app.
        Injector.get(AuthRepository::class.java).logOut()
        val screen = codeScreen()
        screen.shows("Enter the code we sent to (415) 555-0123.")
        screen.findViewById<CodeView>(R.id.code_field).setCode(server.auth.codes.values.single())
        waitUntil { shadowOf(screen).nextStartedActivity?.hasCategory(Intent.CATEGORY_LAUNCHER) == true }
    }

    @Test
    fun signingInAgainAfterSigningOutOpensTheFindParkingPageWithItsNearbyZones() {
        // A location near the stub's zones, so the nearby list on the find-parking page has rows.
        locate(35.2279, -80.8421)
        server.signIn(registered = true)
        // Shows page 0 of a fresh start and waits for at least one nearby zone row.
        fun home() = server.startApp().also { app ->
            app.pager()!!.currentItem = 0
            waitUntil { app.findViewById<RecyclerView>(R.id.recycler_nearby_zones)?.childCount?.let { it > 0 } == true }
        }
        val first = home()
        first.window.decorView.withText("Sign out")!!.performClick()
        // The launcher intent may follow other started intents, so the queue is drained until it
        // shows.
        waitUntil { generateSequence { shadowOf(first).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_LAUNCHER) } } // the app starts again
        val screen = codeScreen()
        screen.shows("Enter the code we sent to (415) 555-0123.")
        screen.findViewById<CodeView>(R.id.code_field).setCode(server.auth.codes.values.single())
        waitUntil { shadowOf(screen).nextStartedActivity?.hasCategory(Intent.CATEGORY_LAUNCHER) == true }
        // The check that matters: nearby zones load again for the account that signed back in.
        home()
    }

    @Test
    fun anInvalidNumberOrACodeOfAnotherLengthIsRefused() {
        // "555 01" is not a valid number, so no code is sent and the field error shows.
        val screen = codeScreen("555 01")
        screen.shows("Enter a valid phone number or email.")
        screen.findViewById<EditText>(R.id.contact_input).setText("4155550123")
        screen.tap(R.id.submit_button)
        screen.shows("Enter the code we sent to (415) 555-0123.")
        // Seven digits against a six-digit code: the submit through loading_button gives the
        // length error.
        screen.findViewById<CodeView>(R.id.code_field).setCode("1234567")
        screen.tap(R.id.loading_button)
        screen.shows("Enter all 6 digits.")
    }

    @Test
    fun withoutTheTextTheCodeComesByCallOrTheNumberIsChanged() {
        val screen = codeScreen()
        fun choose(option: String) {
            screen.shows("Didn't get the text message?")
            // The same throttle wait as tap, since the link is clicked directly here.
            Thread.sleep(1100)
            screen.window.decorView.withText("Didn't get the text message?")!!.performClick()
            // Idling shows the bottom sheet, a DialogFragment found by its tag, whose options are
            // then clicked by their text.
            shadowOf(Looper.getMainLooper()).idle()
            (screen.supportFragmentManager.findFragmentByTag("bottom sheet") as DialogFragment).dialog!!.window!!.decorView
                .withText(option)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        choose("Call me with the code")
        screen.shows("A new code is on its way to (415) 555-0123.")
        choose("Change the phone number")
        screen.shows("Sign in with your phone number")
    }
}
