/*
 * Models the answer of getOpenSession. The nested classes mirror the payload, and nearly every
 * field is nullable or has a default, so a sparse answer still builds. All money amounts, and the
 * kWh usage, are strings, so they must be parsed before any arithmetic.
 */
package io.parking.core.data.session.opensession

import io.parking.core.data.zone.Zone
import org.threeten.bp.OffsetDateTime

/**
 * An open session (gated parking or EV charging) as its operator reports it: running while it has no endTime,
 * its fees in the "close" transaction, paid from a wallet when payment names one (else by card).
 */
data class OpenSessionDetails(
    val startTime: OffsetDateTime,
    val totalFees: TotalFees? = null,
    val endTime: OffsetDateTime? = null,
    val updatedAt: OffsetDateTime? = null,
    val entryExitType: String? = null,
    val zone: Zone = Zone(),
    val metaData: MetaData? = null,
    val transactions: List<OpenTransaction>? = null,
    val payment: Payment = Payment()
) {
    data class TotalFees(val amount: String? = null, val currencyCode: String = "")

    data class MetaData(val chargingDetails: ChargingDetails? = null)

    data class ChargingDetails(val kwhUsage: String? = null, val physicalReference: String? = null)

    /**
     * type names the transaction, such as "close"; fees may be absent.
     */
    data class OpenTransaction(val type: String, val fees: Fees? = null)

    /** Amounts as the operator writes them ("1.50"). */
    data class Fees(val convenienceFee: String, val tax: String, val parkingFee: String, val currencyCode: String)

    data class Payment(val wallet: PaymentWallet? = null)

    data class PaymentWallet(val id: String? = null)
}
