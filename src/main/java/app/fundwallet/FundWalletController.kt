package app.fundwallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.appbar.CollapsingToolbarLayout
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.getOfferAcceptedCards
import io.parking.core.data.quote.getOfferOptions
import io.parking.core.data.wallet.Wallet
import messages.UiMessage
import org.json.JSONException
import org.json.JSONObject
import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.PaypalPaymentMethod
import payment.session.BaseSessionConfirmController.SessionErrorType
import settings.Preferences
import util.formatCurrency
import java.util.Locale

/**
 * Funds the wallet for the quote passed in "QUOTE_ID", then shows the new balance and moves on to
 * checkout.
 */
class FundWalletController(args: Bundle) : BasePaymentFragment(args) {
    override val screenName = "purchase_wallet"
    private val clickListener = View.OnClickListener { pay() }

    /**
     * Shared by every funding path (card, PayPal, Google Pay). An ERROR marks funding as failed
     * for other screens and closes this one.
     */
    private val walletObserver: Observer<Resource<Wallet>> = Observer { resource ->

        resource.run {
            when (status) {
                Status.SUCCESS -> {
                    // Needs both a live view and data; a SUCCESS without either changes nothing on
                    // screen.
                    view?.let { v ->
                        data?.let {
                            loadingView.visibility = View.GONE
                            showWalletBalance(v, it)
                        }
                    }
                }
                Status.ERROR -> {
                    loadingView.visibility = View.GONE
                    purchaseWalletSharedViewModel.fundingFailed.value = true
                    close()
                }
                Status.LOADING -> {
                    loadingView.visibility = View.VISIBLE
                }
                else -> {}
            }
        }

    }

    private lateinit var loadingView: ProgressBar
    private lateinit var fundWalletContainer: LinearLayout
    private var quote: Quote? = null
    private lateinit var appBar: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.fundwallet, container, false)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        loadingView = view.findViewById(R.id.loading)
        fundWalletContainer = view.findViewById(R.id.wallet_card_container)
        paymentSelector = view.findViewById(R.id.payment_selector)
        confirmButton = view.findViewById(R.id.fund_wallet_button)
        appBar = view.findViewById(R.id.appbar)

        appBar.findViewById<CollapsingToolbarLayout>(R.id.collapsing_container).title = ""
        paymentSelector.findViewById<TextView>(R.id.payment_list_offer_title).text = getString(R.string.payment_options)
    }

    /**
     * With no "QUOTE_ID" argument, getLong returns 0 and that id is looked up.
     */
    override fun loadWallets(callback: (walletItems: List<WalletPagerAdapter.WalletItem>?, quote: Quote?) -> Unit) {
        viewModel.getQuote(args.getLong("QUOTE_ID")).observe(this, Observer<Quote?> { quote ->
            when {
                quote == null -> callback(null, quote)

                else -> {
                    this.quote = quote
                    // Options without an offer are dropped: three options with one null offer give
                    // two wallet items. Each item holds the payment method selected at build time.
                    val walletItems = quote.getOfferOptions()
                        .flatMap { option ->
                            listOf(
                                option.offer?.let { WalletPagerAdapter.WalletItem(it.id, "OFFER", quote.currency, option.offerBalance, option.offerCost, it.name, null, viewModel.getSelectedPaymentItem().value) }
                            )
                        }
                        .filterNotNull()

                    callback(walletItems, quote)
                }
            }
        })
    }

    override fun bindWalletList(view: View, walletItems: List<WalletPagerAdapter.WalletItem>) {
    }

    /**
     * Cost is ignored; both text views show the balance, formatted in the quote currency.
     */
    override fun bindWalletItem(view: View, currency: String, cost: Float?, balance: Float) {
        fundWalletContainer.visibility = View.VISIBLE
        val rawCostBalance = balance.formatCurrency(currency, activity as Context)
        val quoteText = resources?.getString(R.string.qte_amount, rawCostBalance)
        view.findViewById<TextView>(R.id.wallet_amount).text = rawCostBalance
        view.findViewById<TextView>(R.id.wallet_qte_data_amount).text = quoteText
        view.findViewById<TextView>(R.id.wallet_qte_title).text = resources?.getString(R.string.funding_your_wallet)
        confirmButton.button?.text = resources?.getString(R.string.fund_wallet_button)
    }

    private fun pay() {
        val currentView = view
        val paymentItem = viewModel.getSelectedPaymentItem().value
        val walletItem = paymentSharedViewModel.selectedWalletItem
        // Returns silently when nothing is selected yet; the message below appears only when this
        // view model has a selection but the selector does not.
        if (currentView == null || paymentItem == null || walletItem == null) {
            return
        }

        paymentSelector.paymentItem ?: run {
            showMessage(UiMessage.fromText(resources?.getString(R.string.select_payment_type)
                    ?: "Please select a valid payment type to continue"))
            return
        }

        when (paymentItem) {
            is GooglePayPaymentMethod -> quote?.let { quote ->
                val acceptedCards = quote.getOfferAcceptedCards()
                // Google Pay charges the selected wallet item's amount, the one the wallet is then funded with.
                val balance = walletItem.amount
                requestGooglePay(balance, quote.currency, preferences.getCountryCode().uppercase(Locale.ROOT), acceptedCards)
            }

            is CardPaymentMethod -> {
                showLoadingOverlay(currentView)
                // The same amount is passed as both cost and cash balance.
                viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount).observe(this, walletObserver)
            }

            is PaypalPaymentMethod -> when (paymentItem.accountId) {
                // No linked PayPal account yet
                0L -> {
                    // Sends the user to link a PayPal account instead of charging.
                    navigationHandler.showAddPaymentMethod(router, quote?.id, true, true, false, false)
                }

                else -> {
                    showLoadingOverlay(currentView)
                    viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount).observe(this, walletObserver)
                }
            }

            else -> {
                // Any other method type leaves without funding.
                clearPayment()
                close()
            }
        }
    }

    private fun showWalletBalance(view: View, wallet: Wallet) {
        view.findViewById<View>(R.id.checkmark).visibility = View.VISIBLE
        val successText = view.findViewById<TextView>(R.id.wallet_amount)
        successText.visibility = View.VISIBLE
        val balance = wallet.balance.formatCurrency(wallet.offer.currency, activity as Context)
        view.findViewById<TextView>(R.id.balance).text = balance
        successText.text = resources?.getString(R.string.funded_success, balance)

        // Lets the checkout card list know it can treat the wallet as funded.
        if (args.getBoolean("FROM_CHECKOUT_CARD_LIST")) {
            paymentSharedViewModel.setWalletFunded(true)
        }

        // Show the funded balance briefly before moving on to checkout, unless the screen has been left meanwhile
        Handler(Looper.getMainLooper()).postDelayed({ if (!isBeingDestroyed) goToCheckout() }, 2_000)
    }

    private fun goToCheckout() {
        val handler = navigationHandler
        val router = this.router
        val quoteId = args.getLong("QUOTE_ID")
        // Missing zone fields fall back to 0 and empty strings. The space number falls back to the
        // licence plate, then to an empty string.
        val zoneId = purchaseWalletSharedViewModel.zone?.id ?: 0L
        val zoneName = purchaseWalletSharedViewModel.zone?.name ?: ""
        val zoneNum = purchaseWalletSharedViewModel.zone?.number ?: ""
        val space = purchaseWalletSharedViewModel.space
        val spaceId = space?.number ?: purchaseWalletSharedViewModel.vehicle?.licensePlateNumber ?: ""
        // Checkout allows payment unless it is explicitly disallowed.
        val payAllowed = purchaseWalletSharedViewModel.payAllowed ?: true
        // All values are read into locals before close() runs.
        handler.showCheckout(router, quoteId, null, false, zoneId, zoneName, spaceId, zoneNum, null, false, false, null, payAllowed, Preferences(activity as Context).getCountryCode(), false, true)
        close()
    }

    private fun showLoadingOverlay(view: View) {
        confirmButton.setLoading(true)
        paymentSelector.visibility = View.GONE
        // INVISIBLE rather than GONE, so the button keeps its space while the rest collapses.
        confirmButton.visibility = View.INVISIBLE
        appBar.visibility = View.INVISIBLE
        fundWalletContainer.visibility = View.GONE
    }

    override fun getSubmitListener() = clickListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        when (requestCode) {
            // Result of the Google Pay sheet
            111 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // A missing result intent is ignored without showing an error.
                    if (resultData == null) {
                        return
                    }
                    val paymentData = PaymentData.getFromIntent(resultData)
                    if (paymentData != null) {
                        try {
                            val json = paymentData.toJson()
                            if (json != null) {
                                val paymentMethodData = JSONObject(json).getJSONObject("paymentMethodData")
                                val paymentToken = paymentMethodData.getJSONObject("tokenizationData").getString("token")
                                // The wallet is created only after the token submission job
                                // completes; a failed or cancelled one shows the payment error
                                // instead. The payment item is then read from the shared model,
                                // not from this screen's view model.
                                paymentSharedViewModel.addGooglePayToken(paymentToken).invokeOnCompletion { cause ->
                                    if (cause != null) return@invokeOnCompletion showError(SessionErrorType.PAYMENT_FAILED.errorString)
                                    view?.let { v ->
                                        val paymentItem = paymentSharedViewModel.paymentMethod.value
                                        val walletItem = paymentSharedViewModel.selectedWalletItem
                                        if (paymentItem != null && walletItem != null) {
                                            showLoadingOverlay(v)
                                            viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount).observe(this, walletObserver)
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            // Missing "paymentMethodData", "tokenizationData" or "token" keys all
                            // end up here.
                            showError(SessionErrorType.PAYMENT_FAILED.errorString)
                        }
                    }
                }

                // Other result codes, such as a cancelled sheet, are ignored.
                AutoResolveHelper.RESULT_ERROR -> showError(SessionErrorType.PAYMENT_FAILED.errorString)
            }
        }
    }

    companion object {
        fun create(quoteId: Long?, fromCheckoutCardList: Boolean): FundWalletController {
            return FundWalletController(Bundle().apply {
                // A null quote id leaves the key out, so the quote is later looked up with id 0.
                if (quoteId != null) {
                    putLong("QUOTE_ID", quoteId)
                }
                putBoolean("FROM_CHECKOUT_CARD_LIST", fromCheckoutCardList)
            })
        }
    }
}
