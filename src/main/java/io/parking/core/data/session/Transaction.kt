/*
 * Describes one purchase within a session by its kind and time span; lineItems defaults to empty
 * when none are given.
 */
package io.parking.core.data.session

import io.parking.core.data.lineitem.LineItem
import org.threeten.bp.OffsetDateTime

/** One purchase within a session: the first one, an extension or an early exit. */
data class Transaction(
    val type: TransactionType,
    val startTime: OffsetDateTime,
    val endTime: OffsetDateTime,
    val lineItems: List<LineItem> = emptyList()
) {
    enum class TransactionType { INITIAL, EXTENSION, EARLY_EXIT }
}
