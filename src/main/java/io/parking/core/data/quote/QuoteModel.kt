package io.parking.core.data.quote

import io.parking.core.data.payments.PaymentOption
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

/** A price for parking from [startTime] to [endTime] in zone [zoneId] (extending [sessionId], if set): [total] in [currency]. */
data class Quote(
    val id: Long,
    val paymentOptions: List<PaymentOption>? = null,
    val startTime: OffsetDateTime = Instant.EPOCH.atOffset(ZoneOffset.UTC),
    val endTime: OffsetDateTime = startTime,
    val total: Float = 0f,
    val currency: String = "",
    val zoneId: Long? = null,
    val sessionId: Long? = null,
)
