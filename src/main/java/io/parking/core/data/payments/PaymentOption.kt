/*
 * Describes the ways a quote can be paid, each with its total, its charge lines and optional offer
 * or wallet details.
 */
package io.parking.core.data.payments

import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.wallet.ChargeOption

/**
 * One way to pay a quote; its first payment method names the kind ("offer", "wallet", a card brand...).
 * An offer option buys the wallet [offer] for [offerCost], of which [offerBalance] goes to this parking.
 */
data class PaymentOption(
    val paymentMethods: List<String>,
    val total: Float = 0f,
    val items: List<LineItem> = emptyList(),
    val offer: ShortOffer? = null,
    val wallet: ShortWallet? = null,
    val walletAttributes: WalletAttributes? = null,
    val offerBalance: Float? = null,
    val offerCost: Float = 0f,
) {
    enum class PaymentOptionCreditCards { VISA, MASTERCARD, AMEX, DISCOVER }

    data class ShortOffer(val id: Long, val paymentMethods: List<String>? = null, val name: String = "", val initialCharge: ChargeOption? = null)

    data class ShortWallet(val id: Long)

    /**
     * Flags for the wallet behind an option: whether auto-recharge is on, whether a funding source
     * is present, and whether a recharge is required.
     */
    data class WalletAttributes(val autoRechargeEnabled: Boolean, val hasFundingSource: Boolean, val rechargeRequired: Boolean)
}
