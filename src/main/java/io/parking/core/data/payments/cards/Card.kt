/*
 * A saved card as the back end returns it, with an expiry check against the app clock: a card
 * stays valid through its whole expiry month, so one ending in month 5 first counts as expired in
 * month 6 of that year.
 */
package io.parking.core.data.payments.cards

import clock.AppClock
import org.threeten.bp.YearMonth

/** A saved card: [type] is its brand ("visa"...), [primary] whether it is the default one. */
data class Card(
    val id: Long,
    val type: String,
    val lastFour: String,
    val expirationMonth: Int,
    val expirationYear: Int,
    val alias: String? = null,
    val name: String? = null,
    private val primary: Boolean? = null,
) {
    /**
     * Returns null when primary was not given.
     */
    fun isDefault() = primary
}

/** True once the card's expiry month has passed. */
fun Card.isExpired() = YearMonth.of(expirationYear, expirationMonth).isBefore(YearMonth.from(AppClock.now()))
