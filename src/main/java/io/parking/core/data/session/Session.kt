/*
 * A user's parking session as the back end returns it: where and when it runs, what was parked,
 * what was charged and how it was paid. endTime may be null, which SessionRepository reads as a
 * session with no end yet.
 */
package io.parking.core.data.session

import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.zone.Zone
import org.threeten.bp.OffsetDateTime

/**
 * A parking session of the user. entryexittype names an open session's kind ("qrgated" gated parking,
 * "ocpi_ev" EV charging); a plain parking session has none.
 */
data class Session(
    val id: Long,
    val zone: Zone,
    val startTime: OffsetDateTime,
    val endTime: OffsetDateTime? = null,
    val initialPurchasedEndTime: OffsetDateTime? = null,
    val space: Space? = null,
    val vehicle: Vehicle? = null,
    val total: Float = 0f,
    val currency: String = "",
    val fees: List<LineItem> = emptyList(),
    val card: Card? = null,
    val wallet: Wallet? = null,
    val transactions: List<Transaction>? = null,
    val entryexittype: String? = null,
    val platformSessionId: String? = null,
    val metadata: Metadata? = null
) {
    /** What the back end keeps about the session's origin; zone.id is the operator's zone id. */
    data class Metadata(val zone: MetadataZone? = null)

    /**
     * The operator's zone id is kept as text, not as a number.
     */
    data class MetadataZone(val id: String? = null)
}
