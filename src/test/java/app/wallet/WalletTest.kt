package app.wallet

import account.AccountFragment
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.payments.PaymentListFragment
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.appbar.MaterialToolbar
import di.Injector
import io.parking.core.R
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.PaymentOption.ShortOffer
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.useServer
import io.parking.core.texts
import io.parking.core.waitUntil
import io.parking.core.withText
import io.parking.server.QuoteRoutes
import io.parking.server.StubServer
import java.time.Duration
import navigation.MainNavigationEventHandler
import navigation.OnBoardingNavigationEventHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.session.PaymentSharedViewModel
import payment.session.PurchaseWalletSharedViewModel
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.WalletPaymentMethod

/** Buying, funding, selecting, reloading and deleting wallets, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val server = StubServer()
    private val navigation get() = Injector.get(MainNavigationEventHandler::class.java)
    private val commuter get() = server.wallets.offers[0]
    private lateinit var host: FragmentActivity
    private lateinit var router: Router
    private lateinit var screen: Activity

    @Before
    fun start() {
        useServer(server)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .apply { setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar) }
        router = Conductor.attachRouter(host, FrameLayout(host).also(host::setContentView), null)
        screen = host
    }

    @After
    fun stop() = server.close()

    private fun shows(text: String) = waitUntil { text in screen.window.decorView.texts() }

    private fun tap(text: String) = waitUntil { screen.window.decorView.withText(text)?.performClick() == true }

    private fun click(id: Int) = waitUntil { screen.findViewById<View>(id)?.isShown == true }.also { screen.findViewById<View>(id).performClick() }

    /** Presses the button once it is enabled and the selections posted on the way have landed. */
    private fun press(id: Int) = waitUntil { screen.findViewById<LoadingButton>(id)?.button?.isEnabled == true }
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }.also { screen.findViewById<LoadingButton>(id).button.performClick() }

    /** The screen the app started last, hosted as the app hosts it. */
    private fun openStarted() {
        screen = Robolectric.buildActivity(ControllerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    private fun openWallet(id: Long) {
        screen = Robolectric.buildActivity(ControllerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.WALLET_CONTROLLER).putExtra(ControllerActivity.BUNDLE_WALLET_ID, id)).setup().get()
    }

    private fun wallet(balance: Float = 5f, card: Long? = null) =
        Wallet(7, balance, commuter, rechargeAmount = 20f, card = server.payments.cards.firstOrNull { it.id == card }, paymentType = "card")
            .also { server.wallets.wallets += it }

    private fun quote() = Quote(3, listOf(PaymentOption(listOf("offer"), offer = ShortOffer(1, listOf("visa"), "Commuter"), offerBalance = 6f, offerCost = 20f)), currency = "USD", zoneId = 4)
        .also { server.quotes.quotes[it.id] = QuoteRoutes.Issued(it, QuoteService.QuoteBody(4, 60)) }

    private fun <T : androidx.lifecycle.ViewModel> shared(type: Class<T>) = ViewModelProvider(host, Injector.get(ViewModelProvider.Factory::class.java))[type]

    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun offerBoughtByCardFromTheAccountPageRaisesTheBackEndsBalance() {
        val card = server.payments.addCard("4242424242424242")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, AccountFragment()).commitNow()
        tap("Wallet")
        openStarted()
        shows("$20.00 will be added to your wallet.")
        shows("VISA •••• 4242")
        press(R.id.button_confirm)
        shows("Your wallet balance is $20.00.")
        assertEquals(listOf(20f to card), server.wallets.wallets.map { it.balance to it.card })
        later(2)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fundingFromCheckoutReturnsToCheckoutWithTheNewBalance() {
        server.payments.addCard("4242424242424242")
        wallet(balance = 5f)
        quote()
        shared(PurchaseWalletSharedViewModel::class.java).zone = Zone(id = 4, name = "Main St", number = "12")
        navigation.showFundWallet(router, 3, true)
        shows("$20.00 will be added to your wallet.")
        shows("VISA •••• 4242")
        press(R.id.fund_wallet_button)
        shows("Your wallet balance is $25.00.")
        assertEquals(25f, server.wallets.wallets.single().balance)
        assertEquals(true, shared(PaymentSharedViewModel::class.java).walletFunded.value)
        later(2)
        val checkout = shadowOf(host).nextStartedActivity
        assertEquals(Controller.CONFIRM_PAYMENT_CONTROLLER, checkout.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        assertEquals(3L, checkout.getLongExtra(ControllerActivity.BUNDLE_QUOTE_ID, 0))
        assertEquals("Main St", checkout.getStringExtra(ControllerActivity.BUNDLE_ZONE_NAME))
        assertTrue(host.isFinishing)
    }

    @Test
    fun fundingTheBackEndRefusesMarksFundingFailedAndLeaves() {
        val card = server.payments.addCard("4242424242424242")
        quote()
        navigation.showFundWallet(router, 3, true)
        shows("VISA •••• 4242")
        server.payments.cards.remove(card)
        press(R.id.fund_wallet_button)
        waitUntil { host.isFinishing }
        assertEquals(true, shared(PurchaseWalletSharedViewModel::class.java).fundingFailed.value)
        assertTrue(server.wallets.wallets.isEmpty())
    }

    @Test
    fun selectingAnOfferHandsItsPurchaseBackWithoutPaying() {
        server.payments.addCard("4242424242424242")
        quote()
        router.setRoot(RouterTransaction.with(PaymentListFragment.newInstance(selectedMethod = null)))
        navigation.showSelectWallet(router, 3, true)
        listOf("This parking", "$6.00", "Left in your wallet", "$14.00", "Total", "$20.00").forEach(::shows)
        shows("VISA •••• 4242")
        press(R.id.btn_confirm_button)
        waitUntil { router.backstackSize == 1 }
        val purchase = (shared(PaymentSharedViewModel::class.java).paymentMethod.value as WalletPaymentMethod).paymentData!!
        assertEquals(listOf(1L, 20f, "visa"), listOf(purchase.id, purchase.amount, purchase.methodName))
        assertEquals(true, shared(PaymentSharedViewModel::class.java).fromCheckoutCardList.value)
        assertTrue(server.wallets.wallets.isEmpty())
    }

    @Test
    fun onboardingPicksAReloadAmountAndGoesOnToAddACard() {
        server.payments.addCard("4242424242424242")
        Injector.get(OnBoardingNavigationEventHandler::class.java).continueOnboarding(router)
        shows("Your wallet balance")
        shows("$20.00")
        click(R.id.change_button)
        ShadowDialog.getLatestDialog().window!!.decorView.withText("$50.00")!!.performClick()
        shows("$50.00")
        shows("VISA •••• 4242")
        press(R.id.btn_confirm_button)
        shows("Add card")
    }

    @Test
    fun walletInThePaymentListIsReloadedByTheChosenCardAndAmount() {
        server.payments.addCard("4242424242424242")
        val other = server.payments.addCard("5555555555554444")
        wallet(balance = 5f, card = 1)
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
        assertEquals(listOf(55f to other), server.wallets.wallets.map { it.balance to it.card })
    }

    @Test
    fun reloadWithoutAPaymentMethodShowsTheErrorAndChargesNothing() {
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
        Injector.get(UserSettingsProvider::class.java).autoReloadEnabled = true
        openWallet(7)
        shows("Auto")
        click(R.id.auto_reload_payment_selector)
        tap("MASTERCARD •••• 4444")
        waitUntil { server.wallets.wallets.single().reload == other }
        shows("MASTERCARD •••• 4444")
    }

    @Test
    fun walletDeletedFromItsDetails() {
        wallet()
        openWallet(7)
        shows("$5.00")
        screen.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete, 0)
        shows("Delete this wallet? Its balance in USD is refunded to its payment method.")
        click(R.id.delete_button)
        waitUntil { screen.isFinishing }
        assertTrue(server.wallets.wallets.isEmpty())
    }

    @Test
    fun googlePayIsCancelledByTheStandInAndOnlyAPaidResultFunds() {
        screen = Robolectric.buildActivity(ControllerActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ControllerActivity::class.java)
            .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.WALLET_CONTROLLER)).setup().get()
        ViewModelProvider(screen as FragmentActivity, Injector.get(ViewModelProvider.Factory::class.java))[PaymentSharedViewModel::class.java]
            .selectPaymentMethod(GooglePayPaymentMethod(""))
        shows("$20.00 will be added to your wallet.")
        shows("Google Pay")
        press(R.id.button_confirm)
        later(1)
        assertTrue(server.wallets.wallets.isEmpty())
        val paid = Intent().also { PaymentData.fromJson("""{"paymentMethodData":{"tokenizationData":{"token":"gp-token"}}}""").putIntoIntent(it) }
        shadowOf(screen).callOnActivityResult(111, Activity.RESULT_OK, paid)
        waitUntil { server.wallets.wallets.isNotEmpty() }
        assertEquals(listOf(20f to "googlepay"), server.wallets.wallets.map { it.balance to it.paymentType })
    }
}
