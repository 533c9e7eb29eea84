/*
 * Each test runs a Conductor Router attached to a plain AppCompatActivity, or starts the app and
 * opens the account entry. It then checks the rows shown and their side effects on the StubServer,
 * which is wired in before the activity exists. Helpers poll with waitUntil because lists load
 * asynchronously, and row checks compare the recycler's texts exactly and in order. Pickers are
 * opened through the injected MainNavigationEventHandler with the list as root, and their result
 * is read from activity-scoped view models.
 */
package app.payments

import account.AccountFragment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.login.openEntry
import app.login.startApp
import app.wallet.SharedEditWalletViewModel
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.appbar.MaterialToolbar
import di.Injector
import io.parking.core.R
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.useServer
import io.parking.core.texts
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.StubServer
import navigation.MainNavigationEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.session.PaymentSharedViewModel
import paymentmethods.CardPaymentMethod

/** The payment methods list, its card and PayPal screens and its picker modes, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PaymentListFragmentTest {
    private val server = StubServer()
    private val navigation get() = Injector.get(MainNavigationEventHandler::class.java)
    private lateinit var activity: FragmentActivity
    private lateinit var router: Router
    /**
     * The controller at the bottom of the router's back stack, the one set by show().
     */
    private val root get() = router.backstack[0].controller

    @Before
    fun start() {
        useServer(server)
        // Some tests replace activity with one the app opened; router stays on this first
        // activity.
        activity = materialActivity()
        router = Conductor.attachRouter(activity, FrameLayout(activity).also(activity::setContentView), null)
    }

    @After
    fun stop() = server.close()

    /**
     * The Material theme is set after setup, so it applies to views inflated later, which are
     * those of the controllers the router shows.
     */
    private fun materialActivity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar) }

    /**
     * setRoot replaces the whole back stack, leaving the list as its only controller.
     */
    private fun show(controller: Controller = PaymentListFragment.newInstance(selectedMethod = null)) =
        router.setRoot(RouterTransaction.with(controller))

    /**
     * Passes only when the recycler shows exactly these rows in this order; the safe call keeps it
     * waiting while the recycler is not yet inflated.
     */
    private fun showsRows(vararg rows: String, host: FragmentActivity = activity) =
        waitUntil { host.findViewById<View>(R.id.recycler)?.texts() == rows.toList() }

    private fun shows(text: String) = waitUntil { text in activity.window.decorView.texts() }

    /**
     * Retries until a row with the text exists and its click is handled.
     */
    private fun tap(text: String) = waitUntil { activity.findViewById<View>(R.id.recycler)?.withText(text)?.performClick() == true }

    private fun addFromToolbar() = activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add_payment, 0)

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Adds a card on the server and returns it, so tests can compare it with what the app hands
     * back.
     */
    private fun card() = server.payments.addCard("4242424242424242")

    @Test
    fun accountEntryListsTheBackEndsCardsWalletsAndPayPal() {
        card()
        server.wallets.wallets += Wallet(7, 20f, Offer(1, "Commuter", "USD"))
        server.account.user = server.account.user.copy(paypalId = 3)
        // commitNow attaches the fragment synchronously, so its entry can be clicked at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AccountFragment()).commitNow()
        activity.window.decorView.withText("Payment methods")!!.performClick()

        // The entry starts a new ControllerActivity, which hosts the list and is passed as host.
        val list = Robolectric.buildActivity(ControllerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The wallet row joins the offer name with its balance at two decimals and its currency.
        showsRows("VISA •••• 4242", "Commuter · 20.00 USD", "PayPal", host = list)
    }

    @Test
    fun theListFromTheAccountPageLoadsAgainEachTimeItOpens() {
        card()
        val app = server.startApp()
        activity = app.openEntry(R.string.payment_methods)
        showsRows("VISA •••• 4242")
        // Leaving and reopening must fetch again: the wallet added in between appears.
        activity.onBackPressed()
        server.wallets.wallets += Wallet(7, 20f, Offer(1, "Commuter", "USD"))
        activity = app.openEntry(R.string.payment_methods)
        showsRows("VISA •••• 4242", "Commuter · 20.00 USD")
    }

    @Test
    fun aCardMadeTheDefaultIsTheOnlyDefaultAndDeletingItMakesAnotherTheDefault() {
        card()
        server.payments.addCard("5555555555554444")
        activity = server.startApp().openEntry(R.string.payment_methods)
        val primary = { activity.findViewById<CheckBox>(R.id.card_primary) }
        tap("MASTERCARD •••• 4444")
        waitUntil { activity.findViewById<EditText>(R.id.card_number)?.text.toString() == "MASTERCARD •••• 4444" }
        // The second card is not yet the default, so its checkbox shows unchecked.
        assertTrue(primary().isShown && !primary().isChecked)
        primary().performClick()
        click(R.id.save_button)
        showsRows("VISA •••• 4242", "MASTERCARD •••• 4444")
        // Saving moves the default to the second card on the server and leaves the first one not
        // default.
        assertEquals(listOf(false, true), server.payments.cards.map { it.isDefault() })

        tap("MASTERCARD •••• 4444")
        waitUntil { primary()?.isChecked == true }
        // A card that is already the default cannot be unchecked, so its box is disabled.
        assertFalse(primary().isEnabled)
        click(R.id.delete_button)
        showsRows("VISA •••• 4242")
        // Deleting the default leaves the other card, which the server now marks as default.
        assertEquals(true, server.payments.cards.single().isDefault())
    }

    @Test
    fun cardAddedThroughTheTokenFlowAppears() {
        show()
        shows("No payment methods yet. Add one with +.")
        assertTrue(activity.findViewById<View>(R.id.app_bar).isShown)
        addFromToolbar()
        shows("Accepted cards: visa, mastercard, amex")
        type(R.id.card_number, "5555555555554444")
        type(R.id.card_month, "4")
        type(R.id.card_year, "2031")
        type(R.id.card_cvv, "123")
        click(R.id.save_button)
        showsRows("MASTERCARD •••• 4444")
        assertEquals(4, server.payments.cards.single().expirationMonth)
    }

    @Test
    fun cardTheTokenizerRefusesIsNotAdded() {
        show()
        addFromToolbar()
        shows("Add card")
        type(R.id.card_number, "4242424242424241")
        click(R.id.save_button)
        shows("The card could not be saved.")
        // Two controllers remain, the list and the add screen, so a refused card keeps the user on
        // the form.
        assertEquals(2, router.backstackSize)
        assertTrue(server.payments.cards.isEmpty())
    }

    @Test
    fun cardDeletedDisappears() {
        card()
        server.payments.addCard("378282246310005")
        show()
        tap("VISA •••• 4242")
        waitUntil { activity.findViewById<EditText>(R.id.card_number)?.text.toString() == "VISA •••• 4242" }
        click(R.id.delete_button)
        showsRows("AMEX •••• 0005")
        assertEquals(listOf("0005"), server.payments.cards.map { it.lastFour })
    }

    @Test
    fun payPalChosenFromTheSheetIsLinked() {
        show()
        // With two accepted types, adding opens a sheet to choose between them instead of going
        // straight to a form.
        navigation.openPayment(router, root, null, listOf("credit_card", "paypal"))
        shows("No payment methods yet. Add one with +.")
        addFromToolbar()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(listOf("Credit card", "PayPal"), sheet.texts())
        sheet.withText("PayPal")!!.performClick()
        shows("Link PayPal")
        type(R.id.paypal_email, "me@example.com")
        click(R.id.save_button)
        showsRows("PayPal")
        // Linking stores the server's new account id on the user as paypalId.
        assertEquals(server.payments.paypal!!.id, server.account.user.paypalId)
    }

    @Test
    fun onboardingPickerHandsTheTappedCardBackAndCloses() {
        val card = card()
        show()
        navigation.openPayment(router, root, null, listOf("credit_card"))
        tap("VISA •••• 4242")
        // Built with the injected factory on the activity, this reads the same view model the
        // picker wrote to.
        val shared = ViewModelProvider(activity, Injector.get(ViewModelProvider.Factory::class.java))[PaymentSharedViewModel::class.java]
        assertEquals(card, (shared.paymentMethod.value as CardPaymentMethod).card)
        assertEquals(card, shared.card.value)
        // Only the root is left: tapping a card in picker mode closes the picker.
        assertEquals(1, router.backstackSize)
    }

    @Test
    fun manageWalletPickerUpdatesTheWalletOnTheBackEndBeforeClosing() {
        val card = card()
        server.wallets.wallets += Wallet(7, 20f, Offer(1, "Commuter", "USD"))
        show()
        router.pushController(RouterTransaction.with(PaymentListFragment.newInstance(fromEditWallet = true, fromManageWallet = true, selectedMethod = null)))
        tap("VISA •••• 4242")
        // The wallet update reaches the server before the picker closes, so waiting for a single
        // controller is enough.
        waitUntil { router.backstackSize == 1 }
        assertEquals(card, server.wallets.wallets.single().card)
        val shared = ViewModelProvider(activity)[SharedEditWalletViewModel::class.java]
        assertEquals(card.id, shared.getSelectedPaymentItem()?.getMetadata()?.cardId)
        // The choice is also left marked as pending in the shared edit-wallet view model.
        assertTrue(shared.isPaymentItemPending())
    }

    @Test
    fun googlePayIsNotOfferedWhenTheStandInIsNotReady() {
        card()
        show()
        navigation.openPaymentSelector(root, router, openPaymentSelectorSheet = true, paymentSelectorItem = null, acceptedPaymentTypes = listOf("credit_card", "googlepay"))
        // The selector opens on top of the list as a second controller.
        waitUntil { router.backstackSize == 2 }
        // Although googlepay is accepted, only the card row appears.
        showsRows("VISA •••• 4242")
    }

    @Test
    fun unreachableBackEndShowsTheErrorWithRetry() {
        // Closing the server first makes the list's load fail.
        server.close()
        show()
        shows("Your payment methods could not be loaded.")
        shows("Retry")
    }
}
