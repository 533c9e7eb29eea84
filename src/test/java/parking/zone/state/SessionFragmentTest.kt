/*
 * Drives the create-session flow hosted by ControllerActivity against the stub server. Helpers
 * enter a zone, tap shown text and wait on SessionViewModel's state while advancing the looper
 * clock. The tests cover a zone number leading to the space step, a quote priced by the server, a
 * paid checkout starting a session, an expired quote starting none, and an added vehicle being
 * picked.
 */
package parking.zone.state

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import app.notifications.pager.PagerNotificationHolder
import di.Injector
import io.parking.core.R
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.useServer
import io.parking.server.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import parking.zone.state.SessionViewModel.FlowStep
import payment.session.ConfirmPaymentViewModel

/** Starting a session as ControllerActivity hosts the create-session screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SessionFragmentTest {
    private val server = StubServer()
    private lateinit var activity: ControllerActivity
    /**
     * Re-read on every access through the activity's view model, so it always reflects the current
     * step. It fails if no state is set yet.
     */
    private val state get() = Injector.viewModel(activity, SessionViewModel::class.java).state.value!!

    @Before
    fun start() {
        useServer(server)
        val intent = Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.CREATE_SESSION_CONTROLLER)
        // setup takes the activity through create, start and resume, so the flow begins at its
        // first step.
        activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
    }

    @After
    fun stop() {
        server.close()
        // A session started with no pager open leaves its SESSION_STARTED for the pages of a later test.
        PagerNotificationHolder.liveData.value = null
    }

    /** Runs the main looper, its clock too (scene transitions), until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The timeout message names the step the flow was stuck on.
            check(System.currentTimeMillis() < end) { "timed out at ${state.step}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Unlike the Launch helper, the match itself must be shown. A hidden text view yields null,
     * and the search moves on to its siblings.
     */
    private fun View.withText(text: String): View? =
        if (this is TextView && this.text == text && isShown) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.withText(text) }

    /**
     * Clicks the text view itself, and retries until performClick reports that a listener ran.
     */
    private fun tap(text: String) = settle { activity.window.decorView.withText(text)?.performClick() == true }

    private fun enterZone(number: String) {
        settle { state.step == FlowStep.ENTER_ZONE }
        // The Done action submits the zone number, just as the keyboard would.
        activity.findViewById<EditText>(R.id.zoneInputEditText).apply { setText(number) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** Zone 1202, space 3, an hour: the quote. */
    private fun quote() {
        enterZone("1202")
        tap("3")
        tap("1 h")
        tap(activity.getString(R.string.done))
        // The quote arrives from the server asynchronously, so the flow settles until it is set.
        settle { state.quote != null }
    }

    /** Pays the quote with the card shown. */
    private fun pay() {
        settle { activity.window.decorView.withText("VISA •••• 4242") != null }
        tap(activity.getString(R.string.pay))
    }

    @Test
    fun aZoneNumberLeadsToItsSpaceStep() {
        enterZone("1202")
        // Waits for the space picker to fill before the state is checked.
        settle { activity.findViewById<SpacePicker>(R.id.pickerView)?.childCount == 13 }
        assertEquals(FlowStep.ENTER_SPACE, state.step)
        assertEquals("College St", state.zone!!.name)
    }

    @Test
    fun aSpaceAndADurationGiveAQuoteTheBackEndComputed() {
        // Sets the server's hourly rate at key 2, so the quoted total can be traced to it.
        server.rates.hourly[2] = 3.2f
        quote()
        assertEquals(3.2f, state.quote!!.total)
        // The server kept the request behind this quote, and its space id is checked here.
        assertEquals(203L, server.quotes.quotes.getValue(state.quote!!.id).request.spaceId)
        settle { activity.window.decorView.withText(activity.getString(R.string.fee_total, 3.2f)) != null }
    }

    @Test
    fun checkoutStartsTheSessionAndReturnsSuccess() {
        server.payments.addCard("4242424242424242")
        quote()
        pay()
        settle { activity.isFinishing }
        // single fails unless exactly one session was started.
        val session = server.sessions.sessions.single()
        assertEquals(203L, session.space!!.id)
        // The started session's id reaches the injected ConfirmPaymentViewModel.
        assertEquals(session.id, Injector.get(ConfirmPaymentViewModel::class.java).sessionId.value)
    }

    @Test
    fun anExpiredQuoteStartsNoSessionAndTheSpaceIsPricedAgain() {
        server.payments.addCard("4242424242424242")
        quote()
        // Backdating the quote on the server by an hour makes it expired before paying.
        server.quotes.quotes.getValue(state.quote!!.id).at = OffsetDateTime.now().minusHours(1)
        pay()
        // The flow returns to pricing without moving on to payment.
        settle { state.step == FlowStep.ENTER_RATE && !state.navigatedToPayment }
        assertEquals(emptyList<Any>(), server.sessions.sessions)
        // The chosen space is kept, so only the price has to be quoted again.
        assertEquals(203L, state.space!!.id)
    }

    @Test
    fun anAddedVehicleAppearsInThePicker() {
        enterZone("1201")
        settle { activity.findViewById<EditText>(R.id.add_vehicle_plate) != null }
        // The plate is typed in lower case.
        activity.findViewById<EditText>(R.id.add_vehicle_plate).setText("abc123")
        tap(activity.getString(R.string.save))
        settle { state.vehicle != null }
        // The plate comes back uppercased, and the picked vehicle is the one the server stored.
        assertEquals("ABC123", state.vehicle!!.licensePlateNumber)
        assertEquals(state.vehicle, server.vehicles.vehicles.single())
    }
}
