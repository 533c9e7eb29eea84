/*
 * Shows the wallet offers loaded by the view model as a circular pager, picks a default card and
 * lets the user change the charge option. On continue it opens a card picker and buys the chosen
 * offer with the card that comes back. loadWallets caches the offers, and observePayments,
 * bindWalletList and buyWallet look offers up by wallet item id in that cache. The pending
 * purchase and the shared view model's card and charge option link the continue click, the card
 * picker and the purchase.
 */
package app.wallet.onboarding

import amountpicker.reloadAmountPickerSheet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ViewNewWalletOnboardingBinding
import viewbinding.viewBinding
import util.formatCurrency
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.Quote
import io.parking.core.data.wallet.Offer
import javax.inject.Inject
import messages.UiMessage
import navigation.OnBoardingNavigationEventHandler
import paymentmethods.CardPaymentMethod
import payment.session.BaseSessionConfirmController
import app.fundwallet.BasePaymentFragment
import app.fundwallet.WalletPagerAdapter.WalletItem

class WalletOnboardingFragment : BasePaymentFragment() {

    @Inject
    lateinit var onBoardingNavigationEventHandler: OnBoardingNavigationEventHandler

    private val binding by viewBinding(ViewNewWalletOnboardingBinding::bind)

    override val screenName: String
        get() = "select_wallet_onboarding"
    /**
     * Null until the first successful load, so every offer lookup before then finds nothing.
     */
    private var offers: List<Offer>? = null
    /** The offer to buy with the card the card picker hands back. */
    private var purchase: WalletItem? = null

    override fun getSubmitListener() = clickListener

    private val clickListener = View.OnClickListener { onContinueClicked(it) }

    /**
     * Each offer becomes a WalletItem of type "OFFER" whose amount is the initial charge fee; the
     * quote passed back is always null, and on error both arguments are null.
     */
    override fun loadWallets(callback: (List<WalletItem>?, quote: Quote?) -> Unit) {
        viewModel.loadOffers()
            .observe(this) {
                when (it.status) {
                    Status.LOADING -> binding.loadingState.setLoading(true)
                    Status.SUCCESS -> {
                        showWalletInfo()
                        binding.loadingState.setLoading(false)
                        // Offers are cached before the callback runs, because observePayments
                        // and bindWalletList look the offer up in this list.
                        offers = it.data
                        callback(
                            it.data?.map { offer ->
                                WalletItem(
                                    id = offer.id,
                                    type = "OFFER",
                                    currency = offer.currency,
                                    fee = null,
                                    amount = offer.initialCharge.fee,
                                    name = offer.name,
                                    paymentMethod = null
                                )
                            },
                            null
                        )
                    }
                    Status.ERROR -> {
                        binding.loadingState.setLoading(false)
                        callback(null, null)
                    }
                    else -> Unit
                }
            }
    }

    override fun setupPager(view: View, walletItems: List<WalletItem>) {
        super.setupPager(view, walletItems)
        // Makes the pager wrap around from the last offer to the first.
        walletAdapter?.setCircular(true)
    }

    override fun observePayments(view: View, quote: Quote?, walletItems: List<WalletItem>) {

        // Only the first wallet item's offer steers card filtering and payment routing; an empty
        // walletItems list throws here.
        val offer = offers?.firstOrNull { it.id == walletItems[0].id }
        val paymentItem = paymentSharedViewModel.paymentMethod.value
        if (paymentItem != null) {
            paymentSelector.setPaymentItem(paymentItem)
        } else {
            // With no payment method already shared, a default is picked from the cards: only
            // viewModel.selectedCardId is kept when it is set, then only brands the offer accepts,
            // matched by uppercased card type (type "visa" matches "VISA"). The first card left
            // becomes the selection in both the selector and the view model; if none is left, the
            // selector stays empty.
            viewModel.getCards(true).observe(this) {
                when (it.status) {
                    Status.SUCCESS -> {
                        var cards = it.data?.toMutableList()?.filter { card ->
                            if (viewModel.selectedCardId != null) card.id == viewModel.selectedCardId!! else true
                        }
                        if (offer != null) {
                            cards = cards?.filter { card -> offer.acceptedCards.contains(card.type.uppercase()) }
                        }
                        cards?.firstOrNull()?.let {
                            val item = CardPaymentMethod(it)
                            paymentSelector.setPaymentItem(item)
                            viewModel.setSelectedPaymentItem(item)
                        }
                    }
                    else -> {}
                }
            }
        }
        paymentSelector.setOnClickListener { navigateToPayment(offer, it) }
        // The card picker's card (none when it was left without one) buys the offer chosen before it opened.
        paymentSharedViewModel.card.observe(this) { card -> purchase?.let { item -> purchase = null; card?.let { buyWallet(item, it) } } }
    }

    /**
     * Intentionally empty; the fee is shown by bindWalletList instead.
     */
    override fun bindWalletItem(view: View, currency: String, fee: Float?, amount: Float) {}

    override fun bindWalletList(view: View, walletItems: List<WalletItem>) {
        val offer = offers?.firstOrNull { it.id == walletItems[0].id } ?: return
        // Shows the chosen charge option's value, or else the offer's initial charge value,
        // formatted in the offer's currency.
        binding.actionPanel.feeText.text =
            (paymentSharedViewModel.selectedChargeOptions()?.value
                    ?: offer.initialCharge.value).formatCurrency(offer.currency, view.context)

        binding.actionPanel.changeButton.setOnClickListener { showAmountPicker(offer, it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_new_wallet_onboarding, container, false)
    }

    private fun navigateToPayment(offer: Offer?, it: View) {

        onBoardingNavigationEventHandler.openPayment(
            router,
            this,
            paymentSharedViewModel.paymentMethod.value,
            offer?.paymentMethods
        )
    }

    /**
     * The sheet's load callback gets the chosen index, updates the fee text and stores the option
     * in the shared view model, where bindWalletList and buyWallet read it. Prepare preselects the
     * option whose amount equals the stored option's fee, or else the initial charge value;
     * indexOfFirst yields -1 when nothing matches.
     */
    private fun showAmountPicker(offer: Offer, it: View) {
        reloadAmountPickerSheet(
            it.context!!, load = { index ->
                offer.chargeOptions[index].let { option ->
                    binding.actionPanel.feeText.text =
                        option.value.formatCurrency(offer.currency, it.context)
                    paymentSharedViewModel.selectChargeOptions(option)
                }
            }, prepare = {
                val array = offer.offerChargeOptions
                setOptions(array)
                val checkedItem = array.indexOfFirst { it.amount() == (paymentSharedViewModel.selectedChargeOptions()?.fee ?: offer.initialCharge.value) }
                setSelectedIndex(checkedItem)
            }
        ).show()
    }

    /**
     * A payment item in the selector is required; after that, nothing happens unless the view
     * model's selected payment item and the shared selected wallet are both set.
     */
    private fun onContinueClicked(it: View) {
        val paymentOption = binding.paymentSelector.paymentItem
        if (paymentOption == null) {
            showMessage(UiMessage.fromText(resources?.getString(R.string.select_payment_type)
                    ?: "Please select a valid payment type to continue"))
            return
        }

        val item = viewModel.getSelectedPaymentItem().value
        val wallet: WalletItem? = paymentSharedViewModel.selectedWalletItem
        if (item != null && wallet != null) {
            // The card picker is limited to the brands accepted by the first cached offer.
            val cards = offers?.firstOrNull()?.acceptedCards
            if (!cards.isNullOrEmpty()) {
                // The card is cleared before purchase is set, so the null this emits reaches the
                // observer while no purchase is pending and buys nothing.
                paymentSharedViewModel.card.value = null
                purchase = wallet
                onBoardingNavigationEventHandler.openCardPicker(router, cards)
            } else {
                // Shown when the offer lists no accepted card brands.
                showMessage(R.string.there_are_insufficient_funds_in_your_account_to_perform_the_payment)
            }
        }
    }

    /** Buys [item]'s offer with the charge option chosen (else its initial charge), paid by [card] of a brand it accepts; then the home page. */
    private fun buyWallet(item: WalletItem, card: Card) {
        val offer = offers?.firstOrNull { it.id == item.id } ?: return
        // The picked card's brand is checked again, because the picker can hand back any card.
        if (!offer.acceptedCards.contains(card.type.uppercase())) return showMessage(R.string.select_payment_type)
        // Falls back to the offer's initial charge when no option was chosen in the amount picker.
        val charge = paymentSharedViewModel.selectedChargeOptions() ?: offer.initialCharge
        viewModel.createWallet(offer.id, CardPaymentMethod(card), charge.fee, charge.value).observe(this) {
            // The loading state follows the request status; success ends onboarding and error
            // shows the payment-failed text.
            binding.loadingState.setLoading(it.status == Status.LOADING)
            when (it.status) {
                Status.SUCCESS -> onBoardingNavigationEventHandler.finishOnboarding(router, this, false)
                Status.ERROR -> showError(BaseSessionConfirmController.SessionErrorType.PAYMENT_FAILED.errorString)
                else -> {}
            }
        }
    }

    /**
     * Called on each successful load to reveal the balance text and the payment selector.
     */
    private fun showWalletInfo() {
        binding.walletInfoText.also {
            it.text = resources?.getString(R.string.account_balance, getString(R.string.wallet_title))
            it.visibility = View.VISIBLE
        }
        binding.paymentSelector.visibility = View.VISIBLE
    }
}
