package io.parking.core.data.wallet

import io.parking.core.data.payments.cards.Card

/** A prepaid wallet: card funds it, reload is the card of its automatic reload (none when off). */
data class Wallet(val id: Long, val balance: Float, val card: Card? = null, val reload: Card? = null)
