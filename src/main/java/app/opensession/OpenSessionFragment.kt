/*
 * Renders the payment-selection screen for opening a session, leaving the rendering and navigation
 * details to subclasses through abstract hooks. injectDependencies fills the injected fields and
 * fetches two view models scoped to the hosting activity. Two observers drive the screen.
 * sessionObserver binds a successful SessionData and routes to the wallet or card flow by its
 * payment type. stateObserver turns each OpenSessionState into loading visibility, card or wallet
 * lists, a payment-availability check, sessions, the gated token, a one-time wallet charge and
 * button states.
 */
package app.opensession

import base.PaymentBaseController
import settings.Preferences
import model.SessionData
import app.ui.binding.PaymentSelectorsBinding
import di.Injector
import app.fundwallet.FundWalletViewModel
import navigation.MainNavigationEventHandler
import payment.session.PaymentSharedViewModel
import payment.session.PurchaseWalletSharedViewModel
import paymentmethod.PaymentMethodType
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.Session
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.pay.PayClient
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import selectors.displayCards
import selectors.displayWallets
import viewbinding.viewBinding

abstract class OpenSessionFragment(
    args: Bundle
) : PaymentBaseController(args) {

    /**
     * Set once the first wallet of a loaded wallet list has been inspected, so the auto-charge
     * check in stateObserver runs at most once per instance, even though state keeps being
     * re-emitted.
     */
    private var walletHandled = false

    val binding by viewBinding(PaymentSelectorsBinding::bind)

    /**
     * Injected by Injector.inject and then used to build the activity-scoped view models below.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var purchaseWalletViewModel: FundWalletViewModel
    lateinit var paymentSharedViewModel: PaymentSharedViewModel
    lateinit var purchaseWalletSharedViewModel: PurchaseWalletSharedViewModel
    @Inject
    lateinit var preferences: Preferences
    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    @Inject
    lateinit var payClient: PayClient


    override val screenName: String get() {
        return "base_open_session"
    }

    abstract fun getSource(): String
    abstract fun onCardsLoaded(cards: List<Card>)
    abstract fun showError(error: String)
    abstract fun openPaymentMethods()

    abstract fun showSessions(sessions: List<Session>)
    abstract fun setGatedToken(token: String?)
    abstract fun updateCardList(selectedCardIndex: Int, cards: List<Card>)
    abstract fun showEmptyState()
    abstract fun getAutoSelect(): Boolean?
    abstract fun refreshSessions()
    abstract fun setPurchaseEnabled(enabled: Boolean)
    abstract fun updateButtons(showPurchase: Boolean, openEnabled: Boolean)
    abstract fun bindSessionData(data: SessionData?)
    abstract fun getState(): OpenSessionState?
    abstract fun chargeWallet(id: Long, cardId: Long)
    abstract fun navigateToCards()
    abstract fun navigateToWallet()
    abstract fun refresh()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.open_session_select_fragment, container, false)
    }

    override fun injectDependencies() {
        super.injectDependencies()
        // Must run before the view model lookups, because they read viewModelFactory.
        Injector.inject(this)
        // Keyed on the hosting activity, so every screen in that activity gets the same instance;
        // with no activity attached it throws instead.
        paymentSharedViewModel = ViewModelProvider(
            activity as FragmentActivity? ?: throw Exception("Invalid Activity"),
            viewModelFactory
        ).get(PaymentSharedViewModel::class.java)
        purchaseWalletSharedViewModel = ViewModelProvider(
            activity as FragmentActivity? ?: throw Exception("Invalid Activity"),
            viewModelFactory
        ).get(PurchaseWalletSharedViewModel::class.java)
    }

    override fun setupToolbar(toolbar: MaterialToolbar) {
        super.setupToolbar(toolbar)
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        connect()
    }

    /**
     * Non-SUCCESS resources are ignored. On success a Wallet payment type goes to
     * navigateToWallet, Card goes to navigateToCards, and any other type only binds the data.
     */
    val sessionObserver: Observer<Resource<SessionData>> = Observer { resource: Resource<SessionData> ->
        if (resource.status == Status.SUCCESS) {
            val status = resource.data?.statusInfo()
            resource.data?.let {
                bindSessionData(it)
            }
            when (PaymentMethodType.fromValue(status?.paymentType)) {
                PaymentMethodType.Wallet -> navigateToWallet()
                PaymentMethodType.Card -> navigateToCards()
                else -> {}
            }
        }
    }

    /**
     * Each emission first shows the loading view, and an ERROR in cards, wallets or offers hides
     * it. Cards are drawn only when walletMode is not true, so null counts as card mode. Wallets
     * are drawn only when walletMode is exactly true.
     */
    val stateObserver: Observer<OpenSessionState> = Observer { state: OpenSessionState ->
        setLoading(true)
        when (state.cards?.status) {
            Status.SUCCESS -> if (state.walletMode != true) {
                displayCards(this, state.cards?.data ?: emptyList())
            }
            Status.ERROR -> setLoading(false)
            else -> {}
        }
        when (state.wallets?.status) {
            Status.SUCCESS -> if (state.walletMode == true) {
                displayWallets(this, state.wallets?.data ?: emptyList())
            }
            Status.ERROR -> setLoading(false)
            else -> {}
        }
        // Checks availability against the accepted types of the first offer only. An empty or
        // missing offer list passes an empty list.
        when (state.offers?.status) {
            Status.SUCCESS -> checkPaymentAvailability(
                state.offers?.data?.firstOrNull()
                    ?.acceptedPaymentTypes ?: emptyList()).addOnCompleteListener { task -> onTaskComplete(task) }
            Status.ERROR -> setLoading(false)
            else -> {}
        }
        // A null sessions field, as left by ActionClearSession, leaves the current display
        // untouched.
        state.sessions?.let {
            showSessions(it)
            refreshSessions()
        }
        // The user's gated token wins over the separately registered one. If the user has none,
        // the registered token is used, which may still be null.
        if (state.user?.data != null || state.gatedToken?.data != null) {
            setGatedToken(state.user?.data?.gatedToken?.userToken ?: state.gatedToken?.data?.userToken)
        }
        // Example: autoCharge is true and the first wallet has card id 7 and no reload, so
        // chargeWallet(wallet.id, 7) runs. walletHandled is set even when no charge happens, so
        // later emissions never retry.
        if (state.wallets?.data != null && !walletHandled) {
            val firstWallet = state.wallets?.data!!.firstOrNull()
            if (firstWallet != null) {
                walletHandled = true
                val statusInfo = state.sessionData?.statusInfo()
                // Charges the first wallet once when it has a card but no reload set up
                if ((statusInfo?.autoReload == true || statusInfo?.autoCharge == true) && firstWallet.reload == null && firstWallet.card != null) {
                    firstWallet.card?.id?.let { chargeWallet(firstWallet.id, it) }
                }
            }
        }
        // Button state is applied last, from the state flags, on every emission.
        setPurchaseEnabled(state.purchaseEnabled)
        updateButtons(state.showPurchase, state.openEnabled)
    }

    /**
     * Shows the summary's loading view when true and removes it from layout (GONE) when false.
     */
    fun setLoading(loading: Boolean) {
        val root = binding.summaryLayout.loadingView
        if (loading) {
            root.visibility = View.VISIBLE
        } else {
            root.visibility = View.GONE
        }
    }

    private fun onTaskComplete(task: Task<*>) {}

    /**
     * Fills the footer with the title and reveals its second image. Tapping the footer opens link
     * in a browser.
     */
    fun bindTitle(title: String, link: String?) {
        val cardItem = binding.footerLayout
        cardItem.textView.text = title
        cardItem.secondImageView.visibility = View.VISIBLE
        cardItem.root.setOnClickListener { view -> openUrlInBrowser(link, view) }
    }

    /**
     * The intent is built from a selector for the browser app category, so a browser handles the
     * link. A null url leaves the intent without data.
     */
    private fun openUrlInBrowser(url: String?, v: View) {
        val openInChrome = Intent.makeMainSelectorActivity(
            Intent.ACTION_MAIN,
            Intent.CATEGORY_APP_BROWSER
        )
        // The browser it finds is asked to view the url, not only to start.
        openInChrome.action = Intent.ACTION_VIEW
        openInChrome.data = url?.toUri()
        startActivity(openInChrome)
    }

    /**
     * Does nothing when detached from an activity. The OK button dismisses the dialog.
     */
    fun showAlertDialog(title: String?, msg: String?) {
        val ctx = activity ?: return
        MaterialAlertDialogBuilder(ctx)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(R.string.ok) { di: DialogInterface, which: Int -> dismissDialog(di, which) }
            .show()
    }


    private fun dismissDialog(
        di: DialogInterface,
        button: Int
    ) {
        di.dismiss()
    }
}
