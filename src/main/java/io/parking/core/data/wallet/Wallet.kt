package io.parking.core.data.wallet

import io.parking.core.data.payments.cards.Card

/** A prepaid wallet bought on an [offer]; [card] pays its reloads ([paymentType] names the method). */
data class Wallet(
    val id: Long,
    val balance: Float,
    val offer: Offer,
    val autoRecharge: Boolean = false,
    val rechargeAmount: Float = 0f,
    val card: Card? = null,
    val paymentType: String? = null,
)

data class Offer(val id: Long, val name: String, val currency: String)
