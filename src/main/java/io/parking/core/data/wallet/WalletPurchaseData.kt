/*
 * Carries one wallet purchase chosen at payment.
 */
package io.parking.core.data.wallet

/**
 * A wallet offer to buy as part of a payment: [paymentMethod] is the card id (none for PayPal and Google Pay),
 * [methodName] the card brand, "paypal" or "googlepay"; [id] the offer; [fee] is charged for [amount].
 */
data class WalletPurchaseData(
    val paymentMethod: Long?,
    val methodName: String,
    val id: Long,
    val label: String?,
    val name: String,
    val fee: Float,
    val amount: Float,
    val type: String,
    val count: Int?,
    val walletItem: Item? = null,
) {
    /**
     * A plain class, so its equality is by identity. Two purchases with equal fields still differ
     * when their Items are separate instances.
     */
    class Item(val cardType: String?)
}
