/*
 * Implements the four payment methods on top of PaymentMethod, each fixing its type, its back-end
 * id and how its label reads. Card labels use the last four digits and, in LONG, the card type
 * uppercased in the root locale. Wallet labels use the owned wallet's offer, or else the name of
 * the offer being bought. PayPal and Google Pay show fixed strings whatever the format.
 */
package paymentmethods

import android.content.Context
import io.parking.core.R
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletPurchaseData
import java.util.Locale
import payment.PaymentLabelFormat
import payment.PaymentMethod

class CardPaymentMethod(val card: Card) : PaymentMethod() {
    override fun getType() = Type.CARD

    override val paymentMethodId get() = card.id

    /**
     * For example, type "visa" with last four 4242 gives "VISA •••• 4242" in LONG and "•••• 4242"
     * in SHORT.
     */
    override fun getLabel(format: PaymentLabelFormat, context: Context) =
        if (format == PaymentLabelFormat.SHORT) "•••• ${card.lastFour}" else "${card.type.uppercase(Locale.ROOT)} •••• ${card.lastFour}"
}

/** Pays with the user's [wallet], or buys a wallet ([paymentData]). */
class WalletPaymentMethod private constructor(val wallet: Wallet?, override val paymentData: WalletPurchaseData?) : PaymentMethod() {
    /**
     * The two public constructors ensure that exactly one of wallet and paymentData is set.
     */
    constructor(wallet: Wallet) : this(wallet, null)

    constructor(purchase: WalletPurchaseData) : this(null, purchase)

    override fun getType() = Type.WALLET

    /**
     * A wallet being bought has no id yet, so this is null for a purchase.
     */
    override val paymentMethodId get() = wallet?.id

    /**
     * In LONG, a balance of 12.5 becomes "12.50" before the currency. String.format uses the
     * default locale, so the decimal sign follows it.
     */
    override fun getLabel(format: PaymentLabelFormat, context: Context) = wallet?.let {
        if (format == PaymentLabelFormat.SHORT) it.offer.name else "${it.offer.name} · %.2f %s".format(it.balance, it.offer.currency)
    } ?: paymentData?.name
}

/** [accountId] 0 stands for no linked account. */
class PaypalPaymentMethod(val accountId: Long) : PaymentMethod() {
    override fun getType() = Type.PAYPAL

    override val paymentMethodId get() = accountId

    override fun getLabel(format: PaymentLabelFormat, context: Context): CharSequence = context.getString(R.string.pay_pal_id)
}

/**
 * Keeps the base class's null id; the token is its only state and goes into the JSON when
 * parcelled.
 */
class GooglePayPaymentMethod(val token: String) : PaymentMethod() {
    override fun getType() = Type.GOOGLEPAY

    override fun getLabel(format: PaymentLabelFormat, context: Context): CharSequence = context.getString(R.string.google_pay)
}
