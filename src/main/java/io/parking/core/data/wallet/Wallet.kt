/*
 * Models wallets and the offers they are bought on, and derives what payment screens need from
 * them. acceptedPaymentTypes lowercases each method with Locale.ROOT, turns any name matching a
 * PaymentOptionCreditCards constant into credit_card, and drops repeats while keeping first order:
 * if VISA and MASTERCARD are constants, ["VISA", "PayPal", "MASTERCARD"] gives ["credit_card",
 * "paypal"]. hasErrors looks only at balance and reload, not autoRecharge: a balance of 0 with no
 * reload card gives true, and a balance of 0.01 gives false. The selector items are null when
 * their card is.
 */
package io.parking.core.data.wallet

import io.parking.core.data.payments.PaymentOption.PaymentOptionCreditCards
import io.parking.core.data.payments.cards.Card
import java.util.Locale
import paymentmethods.CardPaymentMethod

/** A prepaid wallet bought on an [offer]; [card] pays its reloads ([paymentType] names the method), [reload] is the card of its automatic reload (none when off). */
data class Wallet(
    val id: Long,
    val balance: Float,
    val offer: Offer,
    val autoRecharge: Boolean = false,
    val rechargeAmount: Float = 0f,
    val card: Card? = null,
    val paymentType: String? = null,
    val reload: Card? = null,
)

/**
 * A wallet for sale: bought with [initialCharge], reloaded with one of [chargeOptions], paid with one of
 * [paymentMethods] ("credit_card", "paypal", "googlepay"); [acceptedCards] are the card brands ("VISA"...).
 */
data class Offer(
    val id: Long,
    val name: String,
    val currency: String,
    val initialCharge: ChargeOption = ChargeOption(0f, 0f),
    val chargeOptions: List<ChargeOption> = emptyList(),
    val paymentMethods: List<String> = emptyList(),
    val acceptedCards: List<String> = emptyList(),
) {
    /** The reload amounts as a picker lists them, in the order of [chargeOptions]. */
    val offerChargeOptions get() = chargeOptions.map { OfferChargeOption(it.fee, currency) }

    /** The kinds of payment the offer takes, each card brand as "credit_card". */
    val acceptedPaymentTypes: List<String>
        get() = paymentMethods.map { it.lowercase(Locale.ROOT) }.map { method ->
            method.takeIf { PaymentOptionCreditCards.values().none { it.name.lowercase(Locale.ROOT) == method } } ?: "credit_card"
        }.distinct()
}

/** [value] goes into the wallet and [fee] is charged for it. */
data class ChargeOption(val value: Float, val fee: Float)

/**
 * Not a data class, so equality is by identity. amount() gives the ChargeOption's fee, because
 * offerChargeOptions passes fee, not value.
 */
class OfferChargeOption(private val amount: Float, val currency: String) {
    fun amount() = amount
}

/** The kinds of payment the wallet's offer takes. */
val Wallet.allAcceptedOfferPaymentTypes get() = offer.acceptedPaymentTypes

/** The card that pays the wallet's reloads. */
val Wallet.paymentSelectorItem get() = card?.let { CardPaymentMethod(it) }

/** The card of the wallet's automatic reload. */
val Wallet.autoReloadPaymentSelectorItem get() = reload?.let { CardPaymentMethod(it) }

/** The wallet cannot pay: it is empty and reloads on its own from no card. */
fun Wallet.hasErrors() = balance <= 0f && reload == null
