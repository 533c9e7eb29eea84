package io.parking.core.data.session.opensession

import org.threeten.bp.OffsetDateTime

/** An open session (gated parking or EV charging) as its operator reports it. */
data class OpenSessionDetails(val startTime: OffsetDateTime, val totalFees: TotalFees? = null) {
    data class TotalFees(val amount: String? = null, val currencyCode: String = "")
}
