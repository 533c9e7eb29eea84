/*
 * Turns the cards, wallets, PayPal id and Google Pay readiness it is given into one list of rows.
 * Each row pairs a PaymentMethod for display with the PaymentSelection emitted when it is tapped.
 * Every update method changes one input, rebuilds the whole list and redraws everything. Taps
 * reach subscribers through a PublishSubject, so only taps made after subscribing are received.
 */
package app.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.parking.core.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.Wallet
import io.reactivex.subjects.PublishSubject
import payment.PaymentLabelFormat
import payment.PaymentMethod
import payment.session.PaymentEvent.PaymentSelection
import payment.session.PaymentEvent.PaymentSelection.SelectionType
import paymentmethods.CardPaymentMethod
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.PaypalPaymentMethod
import paymentmethods.WalletPaymentMethod

/** The payment methods as rows (cards, wallets, PayPal, then Google Pay), [selectedMethod] ticked; a tap is a selection. */
class PaymentAdapter(private val context: Context, private val selectedMethod: PaymentMethod?) : RecyclerView.Adapter<PaymentAdapter.Row>() {
    class Row(val text: TextView) : RecyclerView.ViewHolder(text)

    private val subject = PublishSubject.create<PaymentSelection>()
    /**
     * hide() exposes the stream without letting callers push into it.
     */
    val selections = subject.hide()

    var cards = emptyList<Card>()
        private set
    var wallets = emptyList<Wallet>()
        private set
    var paypalId: Long? = null
        private set
    private var googlePayReady = false
    private var googlePayDisabled = false
    private var rows = emptyList<Pair<PaymentMethod, PaymentSelection>>()

    val totalItemCount get() = rows.size

    fun updateCards(cards: List<Card>) = refresh { this.cards = cards }

    fun updateWallets(wallets: List<Wallet>) = refresh { this.wallets = wallets }

    fun updatePaypalId(paypalId: Long?) = refresh { this.paypalId = paypalId }

    fun updateGooglePayReady(ready: Boolean) = refresh { googlePayReady = ready }

    fun updateGooglePayDisabled(disabled: Boolean) = refresh { googlePayDisabled = disabled }

    private fun refresh(change: () -> Unit) {
        change()
        rows = cards.map { CardPaymentMethod(it) to PaymentSelection(SelectionType.CARD, it) } +
            wallets.map { WalletPaymentMethod(it) to PaymentSelection(SelectionType.WALLET, it) } +
            listOfNotNull(paypalId?.let { PaypalPaymentMethod(it) to PaymentSelection(SelectionType.PAYPAL, it) }) +
            listOfNotNull((GooglePayPaymentMethod("") to PaymentSelection(SelectionType.GOOGLEPAY, null)).takeIf { googlePayReady && !googlePayDisabled })
        // Redraws the whole list, since the rows are rebuilt rather than diffed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(context).inflate(R.layout.account_entry, parent, false) as TextView)

    override fun onBindViewHolder(holder: Row, position: Int) {
        val (method, selection) = rows[position]
        // A row is ticked when both type and id match the method given at construction. Taps do
        // not move the tick.
        val selected = selectedMethod?.getType() == method.getType() && selectedMethod.paymentMethodId == method.paymentMethodId
        holder.text.text = method.getLabel(PaymentLabelFormat.LONG, context).toString() + if (selected) " ✓" else ""
        // The listener is set again on every bind, so a recycled view emits its current row's
        // selection.
        holder.text.setOnClickListener { subject.onNext(selection) }
    }
}
