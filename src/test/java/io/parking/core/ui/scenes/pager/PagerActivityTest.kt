/*
 * Drives the launcher's pager against the stub server. start launches the app and waits for the
 * pages. The helpers then read page classes from the fragment tags and text from the views, and
 * tap shown text by clicking its nearest clickable ancestor. The tests cover which pages each
 * account kind gets and where the pager opens, back handling, device registration, and a full path
 * from finding a zone through checkout and back to the pager.
 */
package io.parking.core.ui.scenes.pager

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import app.login.start
import app.notifications.pager.PagerNotificationHolder
import io.parking.core.R
import io.parking.core.locate
import io.parking.core.data.account.AccountService
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.texts
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.waitUntil
import io.parking.core.withText
import java.time.Duration
import io.parking.server.StubServer
import model.SessionData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start through the launcher, as the home screen opens it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PagerActivityTest {
    private val server = StubServer()

    @After
    fun stop() = server.close()

    /**
     * Returns only once the pager has an adapter, so pages() and currentItem are meaningful.
     */
    private fun start(): FragmentActivity {
        val activity = launchApp(server).get() as FragmentActivity
        waitUntil { activity.pager() != null }
        return activity
    }

    /**
     * The pager's fragments are looked up by the tags "f0", "f1" and so on, one per position. The
     * !! fails if a page has not been created yet.
     */
    private fun FragmentActivity.pages() =
        (0 until pager()!!.adapter!!.itemCount).map { supportFragmentManager.findFragmentByTag("f$it")!!.javaClass.simpleName }

    /**
     * Each child of account_entries must be a TextView, or the cast throws.
     */
    private fun FragmentActivity.accountEntries() = findViewById<LinearLayout>(R.id.account_entries).children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun guestGetsHomeAndAccountOpenedOnHome() {
        val activity = start()
        // A guest gets two pages and opens on the first, Home.
        assertEquals(listOf("HomeFragment", "AccountFragment"), activity.pages())
        assertEquals(0, activity.pager()!!.currentItem)
        assertEquals("Sign in", activity.accountEntries().last())
    }

    @Test
    fun registeredAccountGetsThreePagesOpenedOnHome() {
        server.account.status = SessionData(registered = true)
        val activity = start()
        // A registered account gets Find Parking in front, which moves Home to index 1, and the
        // pager still opens there.
        assertEquals(listOf("FindParkingFragment", "HomeFragment", "AccountFragment"), activity.pages())
        assertEquals(1, activity.pager()!!.currentItem)
        assertEquals("Sign out", activity.accountEntries().last())
    }

    @Test
    fun backFromAccountReturnsHome() {
        val activity = start()
        activity.pager()!!.setCurrentItem(1, false)
        // Back on the Account page returns to Home instead of finishing the activity.
        activity.onBackPressed()
        assertEquals(0, activity.pager()!!.currentItem)
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun deviceIsRegisteredWhenTheStatusAsks() {
        server.account.status = SessionData(statusInfo = SessionData.StatusInfo(flag = true))
        val activity = start()
        // Delivers the notification permission as granted under the request code assumed here.
        // Registration is expected to follow that result.
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { server.account.devices.isNotEmpty() }
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        // The registered device pairs the Settings ANDROID_ID with the package name.
        assertEquals(listOf(AccountService.DeviceBody(androidId, "com.example.parkingapp")), server.account.devices)
    }

    @Test
    fun deviceIsRegisteredWhenTheStatusAsksAndNotificationsAreAllowedAlready() {
        // The permission is granted before launch, so no result needs delivering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server.account.status = SessionData(statusInfo = SessionData.StatusInfo(flag = true))
        start()
        // Exactly one registration is expected, not one per check.
        waitUntil { server.account.devices.size == 1 }
    }

    /** Taps the shown view with [text] once it is there, the looper's clock running (scene transitions). */
    private fun Activity.tap(text: String) = waitUntil {
        // Advancing the clock 50 ms per attempt lets delayed scene transitions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A hidden or missing match gives an empty sequence. Otherwise the walk climbs parents to
        // the first view with a click listener, and true ends the wait.
        generateSequence(window.decorView.withText(text)?.takeIf { it.isShown }) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick() == true
    }

    @Test
    fun aSessionPaidFromFindParkingTurnsThePagerToTheActiveSessions() {
        server.account.status = SessionData(registered = true)
        server.payments.addCard("4242424242424242")
        server.vehicles.add("ABC123")
        // Grants location and sets a last known fix before launch, so the app can read it from its
        // first start.
        locate(35.2279, -80.8421)
        val launched = launchApp(server)
        val activity = launched.get() as FragmentActivity
        waitUntil { activity.pager() != null }
        // For a registered account Find Parking is page 0.
        activity.pager()!!.setCurrentItem(0, false)
        activity.tap("Charlotte 1201")
        // Drains every started intent, so the next read returns the intent that Park here starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit // the sign-in the first start offers
        activity.tap(activity.getString(R.string.park_here))
        val createSession = shadowOf(activity).nextStartedActivity
        assertEquals(Controller.CREATE_SESSION_CONTROLLER, createSession.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))

        // The launcher is paused and stopped, as leaving it for the checkout would do.
        launched.pause().stop()
        val checkout = start(createSession)
        // Picks the vehicle and the duration, then confirms, in that order.
        listOf("ABC123", "1 h", checkout.getString(R.string.done)).forEach { checkout.tap(it) }
        waitUntil { checkout.window.decorView.withText("VISA •••• 4242")?.isShown == true }
        checkout.tap(checkout.getString(R.string.pay))
        waitUntil { checkout.isFinishing }
        // Bringing the launcher back makes the pager react to the finished checkout.
        launched.restart().resume()
        // The pager must have turned to page 1 and show the new session's zone there.
        waitUntil { activity.pager()!!.currentItem == 1 && "Zone 1201 Tryon St North" in activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView().texts() }
        // The value the checkout left for the pages has been consumed, so it does not leak into
        // later tests.
        assertNull(PagerNotificationHolder.liveData.value)
    }
}
