package io.parking.core.data.payments.cards

import clock.AppClock
import org.threeten.bp.YearMonth

/** A saved payment card; type is its brand ("visa", ...). */
data class Card(val id: Long, val type: String, val expiryMonth: Int, val expiryYear: Int)

/** True once the card's expiry month has passed. */
fun Card.isExpired() = YearMonth.of(expiryYear, expiryMonth).isBefore(YearMonth.from(AppClock.now()))
