/*
 * Fills the open-session screen's payment choices. Cards go to the fragment's own card list.
 * Wallets and other PaymentMethod lists go to showPaymentOptions, which rebuilds a RadioGroup and
 * passes each pick on to the view model and the auto-reload selector.
 */
package selectors

import android.widget.RadioButton
import android.widget.RadioGroup
import app.opensession.OpenSessionFragment
import app.opensession.openSessionViewModel
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.Wallet
import payment.PaymentLabelFormat
import payment.PaymentMethod
import paymentmethods.WalletPaymentMethod

/** Shows [cards] to pay an open session with, the first one picked when the screen auto-selects; none: the empty state. */
fun displayCards(fragment: OpenSessionFragment, cards: List<Card>) {
    fragment.setLoading(false)
    if (cards.isEmpty()) return fragment.showEmptyState()
    fragment.onCardsLoaded(cards)
    // Index 0 only when auto-select is true; false or null gives -1, so nothing is picked.
    fragment.updateCardList(if (fragment.getAutoSelect() == true) 0 else -1, cards)
}

/** Shows the [wallets] to pay an open session from, as [displayCards] does cards. */
fun displayWallets(fragment: OpenSessionFragment, wallets: List<Wallet>) {
    fragment.setLoading(false)
    if (wallets.isEmpty()) return fragment.showEmptyState()
    showPaymentOptions(fragment, wallets.map(::WalletPaymentMethod), if (fragment.getAutoSelect() == true) 0 else -1)
}

/** Lists [methods] as choices; the one already chosen stays so, else the one at [selected] (-1: none) is chosen. */
fun showPaymentOptions(fragment: OpenSessionFragment, methods: List<PaymentMethod>, selected: Int) {
    val viewModel = fragment.openSessionViewModel
    val chosen = viewModel.paymentMethod
    val current = methods.indexOfFirst { it.getType() == chosen?.getType() && it.paymentMethodId == chosen?.paymentMethodId }
    // A method already chosen wins over selected: with selected 0 and the chosen method at
    // position 2, position 2 is checked.
    val index = current.takeIf { it >= 0 } ?: selected
    val container = fragment.binding.optionsContainer
    container.removeAllViews()
    val group = RadioGroup(container.context)
    methods.forEachIndexed { i, method ->
        group.addView(RadioButton(container.context).apply {
            // Radio ids are the position plus one, and the listener subtracts one to get back to
            // methods.
            id = i + 1
            text = method.getLabel(PaymentLabelFormat.LONG, context)
        })
    }
    // The check happens before the listener is attached, so it does not call pick; pick runs once,
    // just below.
    if (index >= 0) group.check(index + 1)
    // The auto-reload selector always follows the pick, but the view model only hears of a method
    // other than the one already chosen.
    val pick = { i: Int ->
        fragment.binding.autoReloadSelector.paymentItem = methods[i]
        if (i != current) viewModel.select(methods[i])
    }
    if (index >= 0) pick(index)
    group.setOnCheckedChangeListener { _, id -> pick(id - 1) }
    container.addView(group)
}
