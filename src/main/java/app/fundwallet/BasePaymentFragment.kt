/*
 * Drives a wallet purchase screen: once the view exists it asks the subclass for wallets and a
 * quote through loadWallets, fills a swipeable pager of wallet cards and preselects a payment
 * method from the user's stored cards or PayPal id. Selections pass through two activity-scoped
 * shared view models, and observers set up in onViewCreated copy the chosen payment method into
 * both the PaymentSelector and FundWalletViewModel. Subclasses bind the wallet details and supply
 * the confirm action. They may also override how a wallet and a payment method are combined into a
 * WalletPaymentMethod, and requestGooglePay starts a Google Pay checkout.
 */
package app.fundwallet

import messages.UiMessage
import app.fundwallet.WalletPagerAdapter.WalletItem
import base.PaymentBaseController
import di.Injector
import navigation.MainNavigationEventHandler
import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.PaypalPaymentMethod
import paymentmethods.WalletPaymentMethod
import payment.session.PaymentSharedViewModel
import payment.session.PurchaseWalletSharedViewModel
import settings.Preferences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.getAcceptedOfferPaymentMethods
import io.parking.core.data.quote.getSupportedAcceptedCards
import io.parking.core.data.reObserve
import io.parking.core.data.wallet.WalletPurchaseData
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.payment.PaymentSelector

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

import javax.inject.Inject

/**
 * Base payment screen for wallet purchases.
 *
 * This class provides common functionality for fetching wallet data and quotes,
 * setting up the payment selector, and managing the fragment lifecycle.
 */
abstract class BasePaymentFragment : PaymentBaseController {
    constructor() : super()

    /**
     * Passes the bundle straight to the base controller, which holds it as the screen's arguments.
     */
    constructor(args: Bundle) : super(args)

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var navigationHandler: MainNavigationEventHandler
    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var viewModel: FundWalletViewModel
    lateinit var paymentSelector: PaymentSelector
    lateinit var confirmButton: LoadingButton
    /**
     * Stays null until setupPager runs with a non-null application context; callers use safe calls
     * for that reason.
     */
    protected var walletAdapter: WalletPagerAdapter? = null
        private set
    protected lateinit var paymentSharedViewModel: PaymentSharedViewModel
    protected lateinit var purchaseWalletSharedViewModel: PurchaseWalletSharedViewModel

    /**
     * Assigned only when the cards request succeeds with data, so reading it earlier throws an
     * uninitialized-property error.
     */
    protected lateinit var cards: List<Card>
    /**
     * Written by the pager's scroll listener and read when the selector is tapped, so the accepted
     * payment methods follow the wallet page currently shown.
     */
    protected var selectedWalletIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.fragment_fund_wallet, container, false)
    }

    override fun injectDependencies() {
        super.injectDependencies()
        Injector.inject(this)
    }

    /**
     * Order matters here: the selector and button views must be found before the observers below
     * touch them, and the shared view models must exist before observeWalletQuote triggers
     * loading.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // Get the toolbar and app bar layout
        val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar)
        val appBarLayout: AppBarLayout = view.findViewById(R.id.app_bar)
        confirmButton = view.findViewById(R.id.btn_confirm_button)
        paymentSelector = view.findViewById(R.id.payment)

        // Set up the collapsing toolbar
        val collapsingToolbarLayout: CollapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsingToolbarLayout)
        collapsingToolbarLayout.title = activity?.getString(R.string.purchase_wallet)

        // Set up the toolbar
        setupToolbar(toolbar)

        // Initialize the shared view models
        paymentSharedViewModel = activity?.run {
            ViewModelProvider(this as FragmentActivity, viewModelFactory)[PaymentSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")

        purchaseWalletSharedViewModel = activity?.run {
            ViewModelProvider(this as FragmentActivity, viewModelFactory)[PurchaseWalletSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")

        // Observe payment changes
        paymentSharedViewModel.paymentMethod.reObserve(this) { paymentMethod ->
            paymentSelector.setPaymentItem(paymentMethod)
            // A null method still clears the selector, but it is not pushed into viewModel, so its
            // last selected item stays.
            paymentMethod?.let { viewModel.setSelectedPaymentItem(it) }
        }

        // When a card arrives, the selected wallet item's cardType decides which method to build:
        // "googlepay" gives a Google Pay method, "paypal" a PayPal one, "credit_card" wraps the
        // card. Any other value, or no payment method at all, leaves the selector as it is.
        paymentSharedViewModel.card.reObserve(this) { card ->
            val method = when (paymentSharedViewModel.paymentMethod.value?.paymentData?.walletItem?.cardType) {
                "GOOGLEPAY".lowercase(Locale.ROOT) -> GooglePayPaymentMethod("")
                "PAYPAL".lowercase(Locale.ROOT) -> PaypalPaymentMethod(0L)
                "CREDIT_CARD".lowercase(Locale.ROOT) -> CardPaymentMethod(card!!)
                else -> return@reObserve
            }
            paymentSelector.setPaymentItem(method)
            viewModel.setSelectedPaymentItem(method)
        }

        observeWalletQuote(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Attached here, once subclasses have swapped in their own button. If the button view is
        // null, the submit listener is never attached.
        confirmButton.button?.setOnClickListener(getSubmitListener())
    }

    /**
     * Fetches wallet data and corresponding quote.
     */
    abstract fun loadWallets(callback: (walletList: List<WalletItem>?, quote: Quote?) -> Unit)

    /**
     * Binds a single wallet item to the UI.
     */
    abstract fun bindWalletItem(
        view: View,
        currency: String,
        walletFee: Float?,
        amount: Float
    )

    /**
     * Binds a list of wallets and their adapter to the UI.
     */
    abstract fun bindWalletList(view: View, walletItems: List<WalletItem>)

    /**
     * Returns the listener to handle the confirmation button click.
     */
    abstract fun getSubmitListener(): View.OnClickListener

    /**
     * Turns a payment method plus wallet into a WalletPaymentMethod and publishes it as the shared
     * payment method. PayPal produces the name "paypal" with a null card id, Google Pay produces
     * "googlepay", and a card uses its own type and id. For example, a Visa card with id "c1"
     * gives name = card type and id "c1". When the wallet has no fee, its amount fills both price
     * slots, so amount 20 with a null fee gives 20 and 20.
     */
    open fun updateWalletPayment(paymentItem: PaymentMethod, walletItem: WalletItem) {
        // Helper to update wallet payment method, can be overridden by subclasses if needed
        val isPaypal = paymentItem is PaypalPaymentMethod
        val isGooglePay = paymentItem is GooglePayPaymentMethod
        val isCard = paymentItem is CardPaymentMethod

        val cardPayment = if (isCard) paymentItem as CardPaymentMethod else null

        // Any other kind of payment method is ignored and nothing is published.
        if (!isPaypal && !isGooglePay && cardPayment == null) return

        val card = cardPayment?.card

        val methodName = when {
            isPaypal -> "paypal"
            isGooglePay -> "googlepay"
            else -> card?.type ?: ""
        }

        val paymentMethod = card?.id

        val walletPaymentMethod = WalletPaymentMethod(
            WalletPurchaseData(
                paymentMethod,
                methodName,
                walletItem.id,
                walletItem.label,
                walletItem.name,
                walletItem.fee ?: walletItem.amount,
                walletItem.amount,
                walletItem.type,
                walletItem.count,
                null
            )
        )

        paymentSharedViewModel.selectPaymentMethod(walletPaymentMethod)
    }

    /**
     * Sets up the wallet pager with the provided list of wallets
     */
    open fun setupPager(view: View, walletItems: List<WalletItem>) {
        val viewPagerIndicator: WormDotsIndicator = view.findViewById(R.id.dotsIndicator)
        val vpWallets: ViewPager = view.findViewById(R.id.pager)
        // One dimension serves as left, right and bottom padding; with clipToPadding off,
        // neighbouring pages peek into that padding.
        val indicatorMargin = view.resources.getDimension(R.dimen.default_screen_margins).toInt()

        // Configure the ViewPager (controller)
        viewPagerIndicator.isVisible = walletItems.size > 1
        vpWallets.clipToPadding = false
        vpWallets.setPadding(indicatorMargin, 0, indicatorMargin, indicatorMargin)
        vpWallets.pageMargin = view.resources.getDimension(R.dimen.default_small_margin).toInt()

        applicationContext?.let { ctx ->
            // Configure the adapter (adapter)
            walletAdapter = WalletPagerAdapter(ctx).apply {
                submitList(walletItems)
            }

            // Subscribe to card tap events
            walletAdapter?.listenForCardTap()?.subscribe { action ->
                when (action.type) {
                    WalletPagerAdapter.WalletAction.ActionType.CARD_TAP -> {
                        // Check if a payment method is selected
                        if (paymentSelector.paymentItem == null) {
                            showError(
                                UiMessage.fromText(
                                    resources?.getString(R.string.select_payment_type)
                                        ?: "Please select a valid payment type to continue"
                                )
                            )
                        } else {
                            // Update purchase selector with selected wallet
                            paymentSharedViewModel.setSelectedWalletItem(action.walletItem)
                        }
                    }
                    else -> {}
                }
            }

            // Listen to page selections
            vpWallets.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Fires repeatedly while dragging, so the index tracks the page under the
                    // finger even before a page is settled.
                    selectedWalletIndex = position
                }

                // Keeps the summary view and the shared selection in step with the page the user
                // lands on.
                override fun onPageSelected(position: Int) {
                    val walletItem = walletItems[position]
                    bindWalletItem(view, walletItem.currency, walletItem.fee, walletItem.amount)
                    paymentSharedViewModel.setSelectedWalletItem(walletItem)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // Set the adapter
            viewModel.getAppSettings().load().observe(this) {
                if (it.status == Status.SUCCESS || it.status == Status.ERROR) {
                    vpWallets.adapter = walletAdapter
                    walletAdapter?.setDisplayPaymentMethods(it.data?.displayPaymentMethods ?: false)
                    viewPagerIndicator.setViewPager(vpWallets)
                }
            }
        }
    }

    /**
     * Observe the wallet's data and quote data.
     */
    private fun observeWalletQuote(view: View) {
        // Wallets are shown only when the callback returns a non-empty list; a null or empty list
        // shows the no-wallets message instead. The first wallet is bound and selected at once,
        // because the pager does not fire onPageSelected for its starting page.
        loadWallets { walletList, quote ->
            if (!walletList.isNullOrEmpty()) {
                // Setup the pager and indicator with the list of wallets
                setupPager(view, walletList)

                // Update the card UI with the first item
                walletList.firstOrNull()?.let {
                    bindWalletItem(view, it.currency, it.fee, it.amount)
                    paymentSharedViewModel.setSelectedWalletItem(it)
                }

                // Update each wallet item card UI
                bindWalletList(view, walletList)

                observePayments(view, quote, walletList)
            } else {
                showMessage(R.string.no_wallets_supported)
            }
        }
    }

    /**
     * Observes cards and user data to preselect a payment method, and opens the
     * payment method selection when the selector is clicked.
     */
    open fun observePayments(view: View, quote: Quote?, walletItems: List<WalletItem>) {
        // Without a quote, there are no accepted methods to check, so no preselection happens and
        // the selector gets no click handler.
        if (quote == null) return

        // Accepted types come from the first wallet's offer, which is the page shown first; a
        // missing offer gives an empty list, so only the stored card can be preselected.
        val acceptedPayments = quote.getAcceptedOfferPaymentMethods(walletItems[0].id)?.paymentMethods ?: ArrayList()

        viewModel.getCards(false).reObserve(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                resource.data?.let { cards = it }

                // Stops here if a payment item is already chosen, so a refreshed card list never
                // overrides the user's choice.
                if (viewModel.getSelectedPaymentItem().value != null) return@reObserve

                // Prefer the stored card, else any card accepted by the wallet offer
                val selectedCard = resource.data?.firstOrNull { it.id == viewModel.selectedCardId }
                // The stored card wins even if the offer does not list its type. For example, with
                // stored id "c2" among cards c1 and c2, only c2 is kept; if no card matches, the
                // first card whose type is accepted is picked.
                val filteredCards = if (selectedCard != null) {
                    resource.data?.filter { it.id == viewModel.selectedCardId }
                } else {
                    resource.data?.filter { acceptedPayments.contains(it.type) }
                }

                filteredCards?.firstOrNull()?.let { card ->
                    val cardPayment = CardPaymentMethod(card)
                    paymentSelector.setPaymentItem(cardPayment)
                    viewModel.setSelectedPaymentItem(cardPayment)
                    // Wallet items are copied with the preselected card attached and resubmitted,
                    // so each page can show it; this is skipped when the controller has no
                    // activity.
                    if (activity != null) {
                        walletAdapter?.submitList(walletItems.map { it.copy(paymentMethod = cardPayment) })
                    }
                }
            }
        }

        // The PayPal id is applied only while the shared card's type is "paypal"; it is parsed as
        // a Long before the method is built.
        viewModel.user.reObserve(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                // Only applies while the chosen card is a PayPal one
                if (paymentSharedViewModel.card.value?.type != "paypal") return@reObserve

                resource.data?.paypalId?.let { paypalId ->
                    val paypalPayment = PaypalPaymentMethod(paypalId.toLong())
                    paymentSelector.setPaymentItem(paypalPayment)
                    viewModel.setSelectedPaymentItem(paypalPayment)
                }
            }
        }

        paymentSelector.setOnClickListener {
            // Looks up the offer for the wallet page currently in view, not the first one, so
            // switching wallets can change the methods offered.
            val paymentMethods = quote.getAcceptedOfferPaymentMethods(walletItems[selectedWalletIndex].id)?.paymentMethods
                ?: ArrayList()
            navigationHandler.showPaymentSelection(
                null,
                router,
                quote.zoneId,
                quote.id,
                quote.getSupportedAcceptedCards().toString(),
                paymentMethods,
                null,
                viewModel.getSelectedPaymentItem().value,
                true,
                this
            )
        }
    }

    /** Drops the chosen payment method. */
    fun clearPayment() {
        // Setting null notifies the paymentMethod observer registered in onViewCreated, which
        // empties the selector.
        paymentSharedViewModel.paymentMethod.value = null
    }

    /**
     * Opens Google Pay's sheet to pay [amount] in [currency] with one of [acceptedCards]; its answer comes back
     * to onActivityResult with request code 111.
     */
    fun requestGooglePay(amount: Float, currency: String, countryCode: String, acceptedCards: List<String>) {
        // Without an attached activity nothing is requested.
        val activity = activity ?: return
        // Builds a Google Pay API request for card payments, limited to the given networks. The
        // price is formatted with two decimals in Locale.ROOT, so 12.5 becomes "12.50" with a dot
        // separator on every device.
        val request = PaymentDataRequest.fromJson(
            JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", JSONArray().put(JSONObject().put("type", "CARD").put("parameters", JSONObject()
                    .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS"))).put("allowedCardNetworks", JSONArray(acceptedCards)))))
                .put("transactionInfo", JSONObject().put("totalPriceStatus", "FINAL").put("totalPrice", "%.2f".format(Locale.ROOT, amount))
                    .put("currencyCode", currency).put("countryCode", countryCode))
                .toString()
        )
        // Registered with the same request code that resolveTask uses below, so the result can be
        // matched to this call.
        registerForActivityResult(111)
        AutoResolveHelper.resolveTask(Wallet.getPaymentsClient(activity, Wallet.WalletOptions.Builder().build()).loadPaymentData(request), activity, 111)
    }

    companion object {

    }
}
