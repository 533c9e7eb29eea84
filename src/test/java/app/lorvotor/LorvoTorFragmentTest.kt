/*
 * Robolectric tests of the quick park sheet's empty state and the actions it leads to. Each runs
 * against a StubServer given a user, wallet or vehicle before startHome opens the home page. Each
 * test expands the sheet and dismisses its info card so the empty state shows. It then taps
 * through and checks the ControllerActivity intent that nextControllerIntent returns. The second
 * test also runs that intent with start to drive the zone step of session creation.
 */
package app.lorvotor

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.start
import di.Injector
import io.parking.core.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.user.GatedToken
import io.parking.core.data.user.User
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.Offer
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import parking.zone.state.SessionViewModel
import parking.zone.state.SessionViewModel.FlowStep

@RunWith(RobolectricTestRunner::class)
class LorvoTorFragmentTest {
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun theSheetsEmptyStateLeadsToTheHistoryAndRepeatPayStartsGatedParkingAfterTheQrCode() {
        // A gated token on the user and a wallet with a reload card are in place before the app
        // loads the offers tapped below.
        server.account.user = User(5, gatedToken = GatedToken("gate-5"))
        server.wallets.wallets += Wallet(1, 20f, Offer(1, "Commuter", "USD"), reload = Card(2, "visa", "4242", 12, 2099))
        val activity = startHome(server)
        activity.expandSheet()
        // The info card is dismissed first, and the empty state is then waited for.
        activity.clickIn(activity.getString(R.string.quick_park_info), "Dismiss")
        waitUntil { activity.findViewById<View>(R.id.empty_state).isShown }
        assertTrue(activity.findViewById<TextView>(R.id.text_no_results).text.startsWith("No quick parks yet"))
        activity.findViewById<View>(R.id.button_history).performClick()
        // nextControllerIntent consumes the history intent, so later checks see only what the
        // later taps start.
        assertEquals(Controller.PARKING_HISTORY_CONTROLLER, nextControllerIntent()!!.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))

        waitUntil { activity.window.decorView.find("Set up auto reload for your wallet") != null }
        // The offer text sits two levels below the card that takes the click.
        activity.window.decorView.find("Set up auto reload for your wallet")!!.let { (it.parent.parent as View).performClick() }
        waitUntil { activity.window.decorView.find("Repeat pay with your wallet") != null }
        // The repeat pay offer is waited for after the auto reload card's click, and its card is
        // likewise two levels above the text.
        val repeatPay = activity.window.decorView.find("Repeat pay with your wallet")!!
        (repeatPay.parent.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the dialog's positive click runs what the confirmation posted before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Controller.GATED_PARKING_CONTROLLER, nextControllerIntent()!!.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
    }

    @Test
    fun theEmptySheetsNewSessionButtonStartsASessionFromItsZoneNumber() {
        server.vehicles.add("ABC123")
        val activity = startHome(server)
        activity.expandSheet()
        activity.clickIn(activity.getString(R.string.quick_park_info), "Dismiss")
        waitUntil { activity.findViewById<View>(R.id.empty_state).isShown }
        activity.findViewById<View>(R.id.button_new_session).performClick()
        val intent = nextControllerIntent()!!
        assertEquals(Controller.CREATE_SESSION_CONTROLLER, intent.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))

        // start runs the intent in a new ControllerActivity, so the session flow can be driven on
        // it.
        val screen = start(intent)
        waitUntil { screen.findViewById<View>(R.id.zoneInputEditText)?.isShown == true }
        // The done action submits the zone number typed into the field.
        screen.findViewById<EditText>(R.id.zoneInputEditText).apply { setText("1201") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val state = Injector.viewModel(screen, SessionViewModel::class.java).state
        // Once the step is ENTER_VEHICLE, the state holds the zone that was looked up.
        waitUntil { state.value?.step == FlowStep.ENTER_VEHICLE }
        assertEquals("1201", state.value!!.zone!!.number)
        assertFalse(screen.findViewById<View>(R.id.zoneInputEditText).isShown) // the zone's number field goes with the zone step
    }
}
