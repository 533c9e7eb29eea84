/*
 * Robolectric tests of the terms screen, opened either directly with the terms controller and no
 * onboarding flag, or from the Account page. A signed-in new account must read each document
 * through readAndAccept before agreeing. Acceptances reach the stub's account record only after
 * the last document, and the screen then hands over to the onboarding profile. A guest moves on to
 * sign-in, and an account that is already set up simply finishes.
 */
package app.login

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import di.Injector
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.R
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The legal documents: read to the end and accepted by a new account, or leading a guest on to sign-in. */
@RunWith(RobolectricTestRunner::class)
class TermsTest {
    private val server = StubServer().also(::useServer)

    @After
    fun stop() = server.close()

    private fun terms() = start(
        Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.TERMS_CONTROLLER)
    )

    @Test
    fun acceptingTheTermsAndThePrivacyPolicyRecordsThemOnTheBackEnd() {
        val account = server.signIn()
        val screen = terms()
        screen.shows("Agree and continue")
        // Tapping agree before scrolling does not advance, so the same screen stays.
        screen.tap(R.id.agreeButton)
        screen.shows("Agree and continue")

        screen.readAndAccept()
        screen.shows("Privacy Policy")
        // Nothing is recorded after the first document; both ids arrive together after the second.
        assertEquals(emptySet<Long>(), account.accepted)
        screen.readAndAccept()
        // peek waits without taking the intent, so nextStartedActivity below still reads it.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(setOf(1L, 2L), account.accepted)
        val next = shadowOf(screen).nextStartedActivity
        // These are the same controller and flag that ProfileTest.setUp uses to open the
        // onboarding profile.
        assertEquals(Controller.PROFILE_CONTROLLER, next.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        assertEquals(true, next.getBooleanExtra(ControllerActivity.BUNDLE_ONBOARDING, false))
    }

    @Test
    fun aGuestAcceptsTheLinkedDocumentsAndGoesOnToSignIn() {
        val screen = terms()
        screen.shows("Privacy Policy")
        // A guest's tap moves on without the scroll that readAndAccept performs.
        screen.tap(R.id.agreeButton)
        screen.shows("Sign in with your phone number")
        assertNotNull(screen.findViewById<EditText>(R.id.contact_input))
    }

    @Test
    fun aGuestOpensTheLinkedDocumentsFromTheAccountPage() {
        // The first document has an HTML body checked below; the second has none.
        server.users.terms = listOf(TermsAndConditions(1, "Terms of Service", "<p>Our terms</p>"), TermsAndConditions(2, "Privacy Policy", null))
        val screen = server.startApp().openEntry(R.string.account_terms)
        waitUntil { Injector.viewModel(screen, app.terms.TermsViewModel::class.java).documents.isNotEmpty() }
        screen.window.decorView.withText("Terms of Service")!!.performClick()
        waitUntil { screen.findViewById<WebView>(R.id.web_view) != null }
        // The shadow records the HTML passed to loadDataWithBaseURL, so the body is checked
        // exactly as handed over.
        assertEquals("<p>Our terms</p>", shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun anAccountWhoseSetUpIsDoneAcceptsFromTheAccountPageAndReturnsToIt() {
        server.signIn(registered = true)
        val screen = server.startApp().openEntry(R.string.account_terms)
        screen.readAndAccept()
        screen.shows("Privacy Policy")
        screen.readAndAccept()
        // Finishing returns to the Account page, and an account that is already set up is not sent
        // on to the profile.
        waitUntil { screen.isFinishing }
        // Drains every intent started before finishing.
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.map { it.getSerializableExtra(ControllerActivity.CONTROLLER_KEY) }.toList()
        assertFalse(Controller.PROFILE_CONTROLLER in started)
    }
}
