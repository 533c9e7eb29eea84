package io.parking.core.data.wallet

import io.parking.core.data.payments.cards.Card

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

data class Offer(val id: Long, val name: String, val currency: String)
