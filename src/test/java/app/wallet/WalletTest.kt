/*
 * Drives the wallet flows end to end under Robolectric. Screens are built from the intents the app
 * starts, and they talk to a StubServer whose recorded wallets, cards and sessions the tests
 * assert on. A plain AppCompatActivity with a Conductor router hosts the screens opened directly.
 * The field screen always names the activity that the text and click helpers search, and it is
 * reassigned whenever a new ControllerActivity is built. Helpers wait through waitUntil instead of
 * sleeping, and later advances the main looper's clock for delayed steps. Launched controllers are
 * collected in started and torn down after each test, together with the server and the test
 * WorkManager.
 */
package app.wallet

import account.AccountFragment
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.login.readAndAccept
import app.login.tap
import app.lorvotor.clickIn
import app.lorvotor.expandSheet
import app.lorvotor.home
import app.lorvotor.nextControllerIntent
import app.lorvotor.stopTestWorkManager
import app.lorvotor.useTestWorkManager
import app.payments.PaymentListFragment
import clock.AppClock
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.appbar.MaterialToolbar
import di.Injector
import io.parking.core.R
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.ChargeOption
import io.parking.core.data.wallet.Wallet
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.widgets.CodeView
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.useServer
import io.parking.core.texts
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.QuoteRoutes
import io.parking.server.StubServer
import java.time.Duration
import navigation.MainNavigationEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.session.PaymentSharedViewModel
import payment.session.PurchaseWalletSharedViewModel
import paymentmethods.GooglePayPaymentMethod

/** Buying, funding, selecting, reloading and deleting wallets, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val server = StubServer()
    /**
     * This is a getter, so the handler is fetched from the Injector each time a test uses it,
     * never once at construction.
     */
    private val navigation get() = Injector.get(MainNavigationEventHandler::class.java)
    /**
     * This is a getter too, so after a test replaces offers[0] (as the amount-keeping test does),
     * commuter and every wallet built from it use the replacement.
     */
    private val commuter get() = server.wallets.offers[0]
    private lateinit var host: FragmentActivity
    private lateinit var router: Router
    /**
     * This is the activity that shows, tap, click, press and choose search. It starts as host and
     * is replaced by openStarted, openWallet and startNext.
     */
    private lateinit var screen: Activity
    /**
     * Only the controllers added here are paused, stopped and destroyed in stop. Activities built
     * by openStarted and openWallet are not added.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        // The server is installed before the host activity is built. Every screen in the test is
        // created after this call.
        useServer(server)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .apply { setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar) }
        // The router gets a fresh FrameLayout as the host's content view and no saved state, so
        // each test starts with an empty backstack.
        router = Conductor.attachRouter(host, FrameLayout(host).also(host::setContentView), null)
        screen = host
        useTestWorkManager()
    }

    @After
    fun stop() {
        // Each launched activity is taken down in lifecycle order before the server is closed.
        started.forEach { it.pause().stop().destroy() }
        server.close()
        stopTestWorkManager()
    }

    /**
     * Matches whole texts: the text must equal one of the strings the decor view's texts()
     * returns, not just appear inside one.
     */
    private fun shows(text: String) = waitUntil { text in screen.window.decorView.texts() }

    /**
     * Retries until a view with this text exists and performClick reports that a click listener
     * handled it.
     */
    private fun tap(text: String) = waitUntil { screen.window.decorView.withText(text)?.performClick() == true }

    /**
     * Waits only until the view is shown. The click itself happens once, after the wait, on a
     * fresh lookup by the same ID.
     */
    private fun click(id: Int) = waitUntil { screen.findViewById<View>(id)?.isShown == true }.also { screen.findViewById<View>(id).performClick() }

    /** Presses the button once it is enabled and the selections posted on the way have landed. */
    private fun press(id: Int) = waitUntil { screen.findViewById<LoadingButton>(id)?.button?.isEnabled == true }
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }.also { screen.findViewById<LoadingButton>(id).button.performClick() }

    /** The screen the app started last, hosted as the app hosts it. */
    private fun openStarted() {
        // Takes the intent the current screen started last, consuming it from the shadow's queue,
        // and hosts it in a new ControllerActivity.
        screen = Robolectric.buildActivity(ControllerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    private fun openWallet(id: Long) {
        // Builds the intent the app would send for the wallet details: the wallet controller key
        // plus the wallet's ID. Tests pass 7 to match the ID given by wallet().
        screen = Robolectric.buildActivity(ControllerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.WALLET_CONTROLLER).putExtra(ControllerActivity.BUNDLE_WALLET_ID, id)).setup().get()
    }

    private fun wallet(balance: Float = 5f, card: Long? = null) =
        Wallet(7, balance, commuter, rechargeAmount = 20f, card = server.payments.cards.firstOrNull { it.id == card }, paymentType = "card")
            .also { server.wallets.wallets += it }

    /** A quote in zone 1305, which takes wallets: the back end gives it the wallet offers. */
    private fun quote() = Quote(3, currency = "USD", zoneId = 3).also { server.quotes.quotes[it.id] = QuoteRoutes.Issued(it, QuoteService.QuoteBody(3, 60)) }

    /** A new account from the app's first start: sign-in with its code, the legal documents, the profile set-up. */
    private fun signUp() {
        // The launched home activity is tracked so stop tears it down. startNext then opens the
        // first screen the app starts from it.
        started += launchApp(server)
        startNext()
        screen.findViewById<EditText>(R.id.contact_input).setText("4155550123")
        screen.tap(R.id.submit_button)
        shows("Enter the code we sent to (415) 555-0123.")
        // single() requires that the stub server has issued exactly one sign-in code.
        screen.findViewById<CodeView>(R.id.code_field).setCode(server.auth.codes.values.single())
        // The legal documents are accepted one after the other: the second call is made only after
        // the Privacy Policy text is showing.
        screen.readAndAccept()
        shows("Privacy Policy")
        screen.readAndAccept()
        startNext()
        waitUntil { screen.findViewById<EditText>(R.id.number_input)?.hint == "+14155550123" } // the account is loaded
        // Fills the profile fields by ID before submitting. The account must already be loaded
        // (see above), or the inputs could be reset after this.
        mapOf(R.id.name_input to "Ada", R.id.expiry_input to "Lovelace", R.id.email_input to "ada@example.com").forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.tap(R.id.submit_button)
    }

    /** Signs up, picks the onboarding offer's $50.00 option, sees [shown] and opens the (empty) payment methods. */
    private fun signUpAndPickFifty(shown: String) {
        signUp()
        // Before any change the offer shows its default $20.00 option.
        shows("$20.00")
        click(R.id.change_button)
        // choose clicks in the latest dialog, which change_button has just opened. The shown
        // parameter exists because an option's displayed value can differ from its label: with
        // ChargeOption(55f, 50f), choosing "$50.00" shows "$55.00".
        choose("$50.00")
        shows(shown)
        click(R.id.payment)
        shows("No payment methods yet. Add one with +.")
    }

    /** The checkout of parking again in zone [zoneId] ([title] on the home page), from the quick park of a past 45 minutes there with one of the user's vehicles. */
    private fun parkAgain(zoneId: Long, title: String) {
        // Records a 45-minute session that started five hours ago in the zone, and adds its
        // vehicle to the user's vehicles. The quick park made from it therefore has a vehicle the
        // account owns. The !! fails at once if the stub returns a session without a vehicle.
        server.vehicles.vehicles += server.sessions.park(zoneId, AppClock.now().minusHours(5), 45).vehicle!!
        val home = launchApp(server).also { started += it }.get() as FragmentActivity
        // Waits for the home pager to exist and for the session state to finish loading, so the
        // session card exists before it is clicked.
        waitUntil { home.pager() != null && home.home().viewModel.sessionState.value?.isLoading == false }
        while (nextControllerIntent() != null) Unit // the first start's offer to sign in
        // Saves the past session as a quick park from the card with this title, then waits until
        // the view model lists at least one saved quick park.
        home.clickIn(title, "Save as quick park")
        waitUntil { home.home().viewModel.sessionState.value?.savedQuickParks?.isNotEmpty() == true }
        home.expandSheet()
        // Clicks "Park again" on the 45-minute quick park inside the expanded sheet. The checkout
        // intent this starts is opened by startNext.
        home.clickIn("45 min", "Park again")
        startNext()
    }

    /** The screen the app starts next in ControllerActivity. */
    private fun startNext() {
        var next: Intent? = null
        // The intent is captured inside the wait, because each call to nextControllerIntent
        // consumes the intent it returns.
        waitUntil { nextControllerIntent()?.also { next = it } != null }
        screen = Robolectric.buildActivity(ControllerActivity::class.java, next).setup().also { started += it }.get()
    }

    /**
     * Does not wait: the dialog must already be open, or the !! assertions throw.
     */
    private fun choose(option: String) = ShadowDialog.getLatestDialog().window!!.decorView.withText(option)!!.performClick()

    /**
     * Returns the view model stored on host for this class, creating it with the app's injected
     * factory if none exists yet.
     */
    private fun <T : androidx.lifecycle.ViewModel> shared(type: Class<T>) = ViewModelProvider(host, Injector.get(ViewModelProvider.Factory::class.java))[type]

    /**
     * Advances the main looper's clock, running every task posted with a delay up to that many
     * seconds.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun offerBoughtByCardFromTheAccountPageRaisesTheBackEndsBalance() {
        val card = server.payments.addCard("4242424242424242")
        // The account page is added straight into the host's content, so its Wallet entry starts a
        // new activity that openStarted then hosts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, AccountFragment()).commitNow()
        tap("Wallet")
        openStarted()
        shows("$20.00 will be added to your wallet.")
        shows("VISA •••• 4242")
        press(R.id.button_confirm)
        shows("Your wallet balance is $20.00.")
        // The back end holds exactly one wallet, funded with the $20.00 default and tied to the
        // card that was shown.
        assertEquals(listOf(20f to card), server.wallets.wallets.map { it.balance to it.card })
        // The wallet screen closes on a delay after the success message, so the clock is moved two
        // seconds before checking that it finishes.
        later(2)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fundingTheBackEndRefusesMarksFundingFailedAndLeaves() {
        val card = server.payments.addCard("4242424242424242")
        quote()
        // Opens Fund wallet on the host's router, so host itself is the screen that must finish
        // when funding fails.
        navigation.showFundWallet(router, 3, true)
        shows("VISA •••• 4242")
        // The card is removed from the server after the screen has shown it, so the funding
        // request names a card the back end no longer has.
        server.payments.cards.remove(card)
        press(R.id.fund_wallet_button)
        waitUntil { host.isFinishing }
        // The failure is read from the host-scoped shared view model, where the screens leave it
        // for their caller.
        assertEquals(true, shared(PurchaseWalletSharedViewModel::class.java).fundingFailed.value)
        assertTrue(server.wallets.wallets.isEmpty())
    }

    @Test
    fun onboardingBuysTheOfferWithTheAmountAndTheCardPickedThenGoesHome() {
        signUpAndPickFifty("$50.00")
        screen.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add_payment, 0)
        // The add-payment menu opens a dialog offering exactly these two methods, in this order.
        assertEquals(listOf("Credit card", "PayPal"), ShadowDialog.getLatestDialog().window!!.decorView.texts())
        choose("Credit card")
        shows("Accepted cards: visa, mastercard, amex")
        mapOf(R.id.card_number to "4242424242424242", R.id.card_month to "4", R.id.card_year to "2031", R.id.card_cvv to "123")
            .forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        click(R.id.save_button)
        tap("VISA •••• 4242")
        shows("VISA •••• 4242")
        press(R.id.btn_confirm_button)
        tap("VISA •••• 4242")
        // Drains the intents the screen started until one carries the launcher category, which
        // shows onboarding handed over to home. The sequence ends at the first null.
        waitUntil { generateSequence { shadowOf(screen).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_LAUNCHER) } }
        // The wallet holds the $50.00 picked during sign-up, charged to the card just added.
        assertEquals(listOf(50f to "4242"), server.wallets.wallets.map { it.balance to it.card!!.lastFour })
    }

    @Test
    fun onboardingKeepsTheAmountPickedWhenItComesBackFromThePaymentMethods() {
        server.wallets.offers[0] = commuter.copy(chargeOptions = listOf(ChargeOption(55f, 50f))) // pay $50.00, get $55.00
        signUpAndPickFifty("$55.00")
        // Going back from the payment methods must not reset the option: the fee stays at $55.00
        // instead of returning to the $20.00 default.
        screen.onBackPressed()
        waitUntil { screen.findViewById<TextView>(R.id.fee_text)?.text?.toString() == "$55.00" }
    }

    @Test
    fun leavingFundWalletRightAfterTheFundingStaysAtTheCheckout() {
        server.payments.addCard("4242424242424242")
        parkAgain(3, "Zone 1305 Elizabeth Ave")
        shows("VISA •••• 4242")
        // The checkout's payment-method row opens the dialog from which Fund wallet is chosen.
        click(R.id.confirm_payment_method)
        choose("Fund wallet")
        shows("$20.00 will be added to your wallet.")
        shows("VISA •••• 4242")
        press(R.id.fund_wallet_button)
        shows("Your wallet balance is $20.00.")
        // Backing out right after the success message means the screen's delayed close never runs.
        // Two seconds later no new controller intent exists and the checkout is still open.
        // Contrast the next test, where waiting without backing out starts a new checkout.
        screen.onBackPressed()
        later(2)
        assertEquals(null, nextControllerIntent())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun aWalletFundedTwiceAtTheCheckoutsOfOneRunWithTheCardPreselectedPaysTheParking() {
        val card = server.payments.addCard("4242424242424242")
        parkAgain(3, "Zone 1305 Elizabeth Ave")
        shows("1305 · Elizabeth Ave · ABC1234") // the quick park's plate
        // Round one funds through the card and leaves $20.00. The checkout that follows has the
        // wallet preselected, so round two funds that wallet again (still paid by the card) and
        // reaches $40.00.
        listOf("VISA •••• 4242" to "$20.00", "Commuter · 20.00 USD" to "$40.00").forEach { (method, balance) ->
            shows(method)
            click(R.id.confirm_payment_method)
            choose("Fund wallet")
            shows("$20.00 will be added to your wallet.")
            shows("VISA •••• 4242")
            press(R.id.fund_wallet_button)
            shows("Your wallet balance is $balance.")
            // After two seconds the funded screen hands over to a fresh checkout, which startNext
            // opens.
            later(2)
            startNext()
            shows("1305 · Elizabeth Ave · ABC1234") // the checkout that follows
        }
        shows("Commuter · 40.00 USD")
        press(R.id.confirm_pay_button)
        waitUntil { screen.isFinishing }
        // Paying the $1.50 parking from the $40.00 wallet leaves 40.00 − 1.50 = 38.50. The two
        // sessions are the past one and the new one.
        assertEquals(listOf(38.5f to card), server.wallets.wallets.map { it.balance to it.card })
        assertEquals(2, server.sessions.sessions.size)
    }

    @Test
    fun anOfferPickedAtTheCheckoutIsBoughtWithTheCardAndPaysTheParking() {
        val card = server.payments.addCard("4242424242424242")
        parkAgain(3, "Zone 1305 Elizabeth Ave")
        shows("VISA •••• 4242")
        click(R.id.confirm_payment_method)
        choose("Purchase wallet")
        // The purchase screen splits the $20.00 offer: $1.50 for this parking and 20.00 − 1.50 =
        // 18.50 left in the wallet.
        listOf("This parking", "$1.50", "Left in your wallet", "$18.50", "Total", "$20.00").forEach(::shows)
        shows("VISA •••• 4242")
        press(R.id.btn_confirm_button)
        // After the purchase the checkout's method is the new Commuter wallet, which then pays the
        // parking.
        shows("Commuter")
        press(R.id.confirm_pay_button)
        waitUntil { screen.isFinishing }
        assertEquals(listOf(18.5f to card), server.wallets.wallets.map { it.balance to it.card })
        assertEquals(2, server.sessions.sessions.size)
    }

    @Test
    fun aCardPickedInFundWalletPaysNoWalletOnlyCheckout() {
        server.payments.addCard("4242424242424242")
        server.payments.addCard("5555555555554444")
        // The wallet starts at $20.00 with the card whose ID is 1. Fund wallet shows that card
        // first, and the test then switches it to the Mastercard.
        wallet(balance = 20f, card = 1)
        parkAgain(6, "Zone 1502 Stadium Lot B")
        shows("Commuter · 20.00 USD")
        click(R.id.confirm_payment_method)
        choose("Fund wallet")
        shows("VISA •••• 4242")
        click(R.id.payment_selector)
        tap("MASTERCARD •••• 4444")
        shows("MASTERCARD •••• 4444")
        screen.onBackPressed() // leaves Fund wallet without funding
        waitUntil { screen.findViewById<View>(R.id.confirm_pay_button)?.isShown == true }
        // Leaving without funding keeps the checkout's method on the wallet, not the card picked
        // inside Fund wallet.
        assertEquals("Commuter · 20.00 USD", screen.findViewById<TextView>(R.id.confirm_payment_method).text.toString())
        press(R.id.confirm_pay_button)
        waitUntil { screen.isFinishing }
        // 20.00 − 1.50 = 18.50.
        assertEquals(listOf(18.5f), server.wallets.wallets.map { it.balance }) // the wallet paid, no card did
        // drop(1) skips the past session that parkAgain recorded and checks only the one just
        // paid.
        assertEquals(listOf(null), server.sessions.sessions.drop(1).map { it.card })
    }

    @Test
    fun aWalletOnlyZonesCheckoutOffersNoCardsOnlyWallets() {
        server.payments.addCard("4242424242424242")
        parkAgain(6, "Zone 1502 Stadium Lot B")
        // Waits for the total to be priced before pressing pay, so the press reaches the method
        // check and not a still-loading checkout.
        waitUntil { screen.findViewById<TextView>(R.id.confirm_total).text.isNotEmpty() }
        press(R.id.confirm_pay_button)
        // With a card but no wallet, paying in this zone offers only the two ways to get a wallet,
        // and no session is created beyond the past one.
        assertEquals(listOf("Fund wallet", "Purchase wallet"), ShadowDialog.getLatestDialog().window!!.decorView.texts())
        assertEquals(1, server.sessions.sessions.size)
    }

    @Test
    fun walletInThePaymentListIsReloadedByTheChosenCardAndAmount() {
        server.payments.addCard("4242424242424242")
        val other = server.payments.addCard("5555555555554444")
        wallet(balance = 5f, card = 1)
        // The payment list is set as root of the host's router. Tapping the wallet starts its
        // details, which openStarted hosts.
        router.setRoot(RouterTransaction.with(PaymentListFragment.newInstance(selectedMethod = null)))
        tap("Commuter · 5.00 USD")
        openStarted()
        shows("$5.00")
        click(R.id.payment_selector)
        tap("MASTERCARD •••• 4444")
        shows("MASTERCARD •••• 4444")
        click(R.id.reload_amount_selector)
        ShadowDialog.getLatestDialog().window!!.decorView.withText("$50.00")!!.performClick()
        press(R.id.reload_button)
        waitUntil { screen.isFinishing }
        // The reload adds the picked $50.00 to the $5.00 balance (5 + 50 = 55), and the wallet's
        // card becomes the Mastercard chosen for the reload.
        assertEquals(listOf(55f to other), server.wallets.wallets.map { it.balance to it.card })
    }

    @Test
    fun reloadWithoutAPaymentMethodShowsTheErrorAndChargesNothing() {
        // No card is given, so the wallet has no payment method and the reload must be refused
        // before any charge.
        wallet(balance = 5f)
        openWallet(7)
        shows("Select a payment method")
        press(R.id.reload_button)
        shows("Select a card to reload with.")
        assertEquals(5f, server.wallets.wallets.single().balance)
    }

    @Test
    fun autoReloadCardChosenIsSetOnTheBackEnd() {
        server.payments.addCard("4242424242424242")
        val other = server.payments.addCard("5555555555554444")
        wallet(card = 1)
        // Auto-reload is switched on in the user settings before the wallet screen opens, so the
        // screen shows the auto-reload card selector.
        Injector.get(UserSettingsProvider::class.java).autoReloadEnabled = true
        openWallet(7)
        shows("Auto")
        click(R.id.auto_reload_payment_selector)
        tap("MASTERCARD •••• 4444")
        // The back end's reload card must become the Mastercard chosen here, not the wallet's card
        // with ID 1.
        waitUntil { server.wallets.wallets.single().reload == other }
        shows("MASTERCARD •••• 4444")
    }

    @Test
    fun walletDeletedFromItsDetails() {
        wallet()
        openWallet(7)
        shows("$5.00")
        // Deletion starts from the toolbar menu and needs the confirmation dialog's delete button
        // before the request goes out.
        screen.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete, 0)
        shows("Delete this wallet? Its balance in USD is refunded to its payment method.")
        click(R.id.delete_button)
        waitUntil { screen.isFinishing }
        assertTrue(server.wallets.wallets.isEmpty())
    }

    @Test
    fun googlePayIsCancelledByTheStandInAndOnlyAPaidResultFunds() {
        // The wallet controller is opened with no wallet ID, which leads to the purchase screen
        // with the $20.00 offer.
        screen = Robolectric.buildActivity(ControllerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.WALLET_CONTROLLER)).setup().get()
        // Google Pay is selected through the view model scoped to this screen's activity, the same
        // scope that the purchase screen reads.
        ViewModelProvider(screen as FragmentActivity, Injector.get(ViewModelProvider.Factory::class.java))[PaymentSharedViewModel::class.java]
            .selectPaymentMethod(GooglePayPaymentMethod(""))
        shows("$20.00 will be added to your wallet.")
        shows("Google Pay")
        press(R.id.button_confirm)
        // After the confirm press and a second of clock, no wallet exists: pressing alone never
        // funds.
        later(1)
        assertTrue(server.wallets.wallets.isEmpty())
        val paid = Intent().also { PaymentData.fromJson("""{"paymentMethodData":{"tokenizationData":{"token":"gp-token"}}}""").putIntoIntent(it) }
        // Only a RESULT_OK carrying PaymentData with a token makes the screen fund the wallet, and
        // the wallet is recorded with the googlepay payment type.
        shadowOf(screen).callOnActivityResult(111, Activity.RESULT_OK, paid)
        waitUntil { server.wallets.wallets.isNotEmpty() }
        assertEquals(listOf(20f to "googlepay"), server.wallets.wallets.map { it.balance to it.paymentType })
    }
}
