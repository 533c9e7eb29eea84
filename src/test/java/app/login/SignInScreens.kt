/*
 * Shared helpers for the login tests: they start screens in Robolectric, sign in through the app's
 * own repository against the StubServer, and wait on UI state. start and openEntry turn a queued
 * intent into a live ControllerActivity, and startApp waits for the home pager. tap, shows and
 * readAndAccept wrap clicks and waits. signIn leaves the stub with one verified account, which
 * callers then read or alter.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.terms.TermsViewModel
import di.Injector
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.auth.AuthService.Channel
import io.parking.core.data.auth.AuthService.Method
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.AuthRoutes
import io.parking.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs [intent] (a screen the app started) in its activity. */
fun start(intent: Intent): AppCompatActivity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()

/** The app as it starts, once its pager shows the pages of the account status (Account is the last). */
fun StubServer.startApp(): FragmentActivity {
    val activity = launchApp(this).get() as FragmentActivity
    waitUntil { activity.pager() != null }
    return activity
}

/** The screen the Account page's entry [title] opens. */
fun FragmentActivity.openEntry(title: Int): AppCompatActivity {
    window.decorView.withText(getString(title))!!.performClick()
    // start always builds a ControllerActivity, and this relies on the click having queued an
    // intent before it returns.
    return start(shadowOf(this).nextStartedActivity)
}

fun Activity.shows(text: String) = waitUntil { window.decorView.withText(text)?.isShown == true }

/** Taps the loading button [id], which does nothing while it is disabled (its throttle lets one tap a second through). */
fun Activity.tap(id: Int) {
    // Just over one second clears the button's one-tap-a-second throttle left by any earlier tap.
    Thread.sleep(1100)
    // A disabled button is skipped silently, so a test sees a refusal through the screen instead
    // of an exception.
    findViewById<LoadingButton>(id).button.takeIf { it.isEnabled }?.performClick()
    // Idling the main looper runs what the click posted before the caller checks the screen.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Reads the document on screen to its end, then accepts it. */
fun Activity.readAndAccept() {
    waitUntil { findViewById<View>(R.id.web_view) != null && Injector.viewModel(this, TermsViewModel::class.java).documents.isNotEmpty() }
    // TermsTest shows that tapping agree without this one-pixel scroll leaves the same document in
    // place.
    findViewById<WebView>(R.id.web_view).scrollTo(0, 1)
    tap(R.id.agreeButton)
}

/** Signs the app in to a new account for [contact] (a phone number, or an email with [method] EMAIL), through the sign-in service; [registered]: its set-up is done. */
fun StubServer.signIn(contact: String = "4155550123", registered: Boolean = false, method: Method = Method.PHONE): AuthRoutes.Account {
    val repository = Injector.get(AuthRepository::class.java)
    // Email contacts get their code by email, and phone numbers get theirs by SMS.
    repository.requestCode(method, contact, if (method == Method.EMAIL) Channel.EMAIL else Channel.SMS)
    waitUntil { auth.codes.isNotEmpty() }
    // single needs exactly one pending code on the stub when the wait ends.
    val verification = repository.verify(method, contact, auth.codes.values.single())
    // An empty observer makes the LiveData active; the wait below polls its value instead of
    // observing.
    verification.observeForever { }
    waitUntil { verification.value?.status == Status.SUCCESS }
    return auth.accounts.values.single().apply {
        if (registered) {
            firstName = "Ada"
            lastName = "Lovelace"
            // Naming the account and accepting every current document marks its set-up as done,
            // which SignInTest's straight-home test relies on.
            accepted += users.terms.map { it.id }
        }
    }
}
