/*
 * Lists wallet choices built from a quote's offer options and commits the chosen one. The fragment
 * fills in the hooks of BasePaymentFragment: the submit listener, the wallet loader and the
 * per-item cost breakdown. loadWallets observes the quote whose id is in the arguments and hands
 * the mapped items, with the quote, to the caller's callback. On continue, the selection is
 * checked, stored through updateWalletPayment, the checkout-card-list origin is optionally
 * recorded on the shared view model, and the fragment closes.
 */
package app.fundwallet

import android.os.Bundle
import android.view.View
import messages.UiMessage
import io.parking.core.R
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.getOfferOptions
import io.parking.core.ui.widgets.details.DetailsView

class SelectWalletFragment(args: Bundle) : BasePaymentFragment(args) {

    companion object {
        /**
         * A null quoteId leaves "QUOTE_ID" out of the bundle, so the later getLong call falls back
         * to the Bundle default of 0.
         */
        fun createFragment(quoteId: Long?, fromCheckoutCardList: Boolean): SelectWalletFragment {
            val args = Bundle().apply {
                quoteId?.let {
                    putLong("QUOTE_ID", it)
                }
                putBoolean("FROM_CHECKOUT_CARD_LIST", fromCheckoutCardList)
            }
            return SelectWalletFragment(args)
        }
    }

    override val screenName: String = "select_wallet"

    private val continueClickListener = View.OnClickListener {
        // With nothing picked in the selector, an error is shown and the fragment stays open.
        if (paymentSelector.getPaymentItem() == null) {
            val errorMessage = resources?.getString(R.string.select_payment_type) ?: "Please select a valid payment type to continue"
            showError(UiMessage.fromText(errorMessage))
            return@OnClickListener
        }

        val selectedPaymentItem = viewModel.getSelectedPaymentItem().value
        val selectedWalletItem = paymentSharedViewModel.selectedWalletItem
        // If either the view model's selection or the shared wallet item is null, the click does
        // nothing and the fragment does not close.
        if (selectedPaymentItem != null && selectedWalletItem != null) {
            updateWalletPayment(selectedPaymentItem, selectedWalletItem)

            if (args.getBoolean("FROM_CHECKOUT_CARD_LIST")) {
                paymentSharedViewModel.setFromCheckoutCardList(true)
            }

            close()
        }
    }

    override fun getSubmitListener(): View.OnClickListener {
        return continueClickListener
    }

    override fun loadWallets(callback: (List<WalletPagerAdapter.WalletItem>?, Quote?) -> Unit) {
        // Because this is an observer, the callback can run again on every new quote emission, not
        // just once.
        viewModel.getQuote(args.getLong("QUOTE_ID")).observe(this) { quote ->
            if (quote == null) {
                callback(null, null)
                return@observe
            }

            // Extract all `offerOptions` using the extension function
            val offerOptions = quote.getOfferOptions()

            // Map each `offerOption` to a `WalletItem` and return a list
            val walletItems = offerOptions.mapNotNull { offerOption ->
                val offer = offerOption.offer
                // Options without an offer are dropped, so the list may be shorter than the
                // options or empty.
                if (offer != null) {
                    WalletPagerAdapter.WalletItem(
                        id = offer.id,
                        type = "OFFER",
                        currency = quote.currency,
                        fee = offerOption.offerBalance,
                        amount = offerOption.offerCost,
                        name = offer.name ?: "Default Offer Name",
                        null,
                        null
                    )
                } else {
                    null // Skip options without offers
                }
            }

            // Callback with the list of wallet items
            callback(walletItems, quote)
        }
    }

    override fun bindWalletItem(view: View, currency: String, balance: Float?, cost: Float) {
        // Old rows are cleared first so that rebinding does not stack duplicate rows.
        view.findViewById<DetailsView>(R.id.feesList).feesContainer.removeAllViews()

        val aboveSeparator = view.resources.getString(R.string.cost_details_separator_above)
        val feeText = view.resources.getString(R.string.processing_fee_label)
        val totalText = view.resources.getString(R.string.remaining_amount_label)

        // With balance 5 and cost 20, the rows are title, fee 5, remaining 15 and total 20. With a
        // null balance, the fee row shows 20, there is no remaining row, and the total is 20.
        val fees = listOfNotNull(
            DetailsView.Item(DetailsView.ItemType.TITLE, aboveSeparator),
            if (balance != null) {
                DetailsView.Item(DetailsView.ItemType.FEE, Pair(feeText, DetailsView.TotalValue(balance, currency)))
            } else {
                DetailsView.Item(DetailsView.ItemType.FEE, Pair(feeText, DetailsView.TotalValue(cost, currency)))
            },
            balance?.let {
                DetailsView.Item(DetailsView.ItemType.FEE, Pair(totalText, DetailsView.TotalValue(cost - it, currency)))
            },
            DetailsView.Item(DetailsView.ItemType.TOTAL, DetailsView.TotalValue(cost, currency))
        )

        view.findViewById<DetailsView>(R.id.feesList).setDetailItems(fees)
    }

    override fun bindWalletList(view: View, walletItems: List<WalletPagerAdapter.WalletItem>) {

    }
}
