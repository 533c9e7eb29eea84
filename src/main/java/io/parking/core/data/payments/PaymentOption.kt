package io.parking.core.data.payments

import io.parking.core.data.lineitem.LineItem

/** One way to pay a quote; its first payment method names the kind ("offer", "wallet", a card brand...). */
data class PaymentOption(
    val paymentMethods: List<String>,
    val total: Float = 0f,
    val items: List<LineItem> = emptyList(),
    val offer: ShortOffer? = null,
    val wallet: ShortWallet? = null,
    val walletAttributes: WalletAttributes? = null
) {
    enum class PaymentOptionCreditCards { VISA, MASTERCARD, AMEX, DISCOVER }

    data class ShortOffer(val id: Long, val paymentMethods: List<String>? = null)

    data class ShortWallet(val id: Long)

    data class WalletAttributes(val autoRechargeEnabled: Boolean, val hasFundingSource: Boolean, val rechargeRequired: Boolean)
}
